/*
 * Carries a new work entry's values: the stored entry's fields minus id, project name and status,
 * with only date, type and hours required.
 */
package cz.sellefen.workerapp.model

data class WorklogCreateRequest(
    val project_id: Int? = null,
    val work_date: String,
    val work_type: String,
    val note: String? = null,
    val print_description: String? = null,
    val hours: Double,
    val start_time: String? = null,
    val end_time: String? = null,
    val break_minutes: Int? = null
)
