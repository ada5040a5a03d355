package cz.sellefen.workerapp.model

// =======================
//  JOURNAL MODELS
// =======================

data class JournalEntry(
    val id: Int,
    val entry_date: String? = null,
    val description: String? = null,
    val note: String? = null,
    val weather: String? = null,
    val source_type: String? = null,
    val limited_view: Boolean? = null,
    val project: JournalProject? = null,
    val workers: List<JournalWorker>? = null
)
