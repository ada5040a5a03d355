package cz.sellefen.workerapp.model

// =======================
//  API ERROR
// =======================
data class ApiError(
    val error: String? = null
)
