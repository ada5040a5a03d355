/*
 * Update check result; the defaults mean no update, version code zero and no APK link.
 */
package cz.sellefen.workerapp.model

data class AppUpdateInfo(
    val update_available: Boolean = false,
    val latest_version_code: Int = 0,
    val latest_version_name: String? = null,
    val mandatory: Boolean = false,
    val apk_url: String? = null,
    val release_notes: String? = null
)
