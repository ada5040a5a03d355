/*
 * User profile: id, username and role are required; all other fields default to null.
 */
package cz.sellefen.workerapp.model

data class UserProfile(
    val id: Int,
    val username: String,
    val role: String,
    val worker_mode: String? = null,
    val title_before: String? = null,
    val first_name: String? = null,
    val last_name: String? = null,
    val title_after: String? = null,
    val email: String? = null,
    val default_start_time: String? = null,
    val default_end_time: String? = null,
    val default_break_minutes: Int? = null
)
