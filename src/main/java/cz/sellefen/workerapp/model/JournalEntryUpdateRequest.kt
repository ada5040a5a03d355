/*
 * Journal entry edit payload: date, project, description and worker IDs are required, while voice
 * draft IDs default to empty.
 */
package cz.sellefen.workerapp.model

data class JournalEntryUpdateRequest(
    val entry_date: String,
    val project_id: Int,
    val weather: String? = null,
    val description: String,
    val note: String? = null,
    val worker_ids: List<Int>,
    val voice_draft_ids: List<Int> = emptyList()
)
