/*
 * Holds one work entry immutably; date, hours, type and status are required, and project, times,
 * break and texts default to null.
 */
package cz.sellefen.workerapp.model

data class Worklog(
    val id: Int,
    val project_id: Int? = null,
    val project_name: String? = null,
    val work_date: String,
    val hours: Double,
    val start_time: String? = null,
    val end_time: String? = null,
    val break_minutes: Int? = null,
    val work_type: String,
    val note: String? = null,
    val print_description: String? = null,
    val status: String
)
