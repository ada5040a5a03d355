/*
 * Login reply; token is null when the body carries none.
 */
package cz.sellefen.workerapp.model

data class LoginResponse(
    val token: String? = null
)
