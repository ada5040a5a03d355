/*
 * Settings update; all six fields are nullable with no defaults, so callers must pass each.
 */
package cz.sellefen.workerapp.model

data class WorkerSettingsUpdateRequest(
    val email: String?,
    val current_password: String?,
    val new_password: String?,
    val default_start_time: String?,
    val default_end_time: String?,
    val default_break_minutes: Int?
)
