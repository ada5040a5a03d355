/*
 * Voice draft: only the integer id is required, and the path, transcript, status and timestamps
 * may be null.
 */
package cz.sellefen.workerapp.model

data class JournalVoiceDraft(
    val id: Int,
    val audio_file_path: String? = null,
    val transcript_text: String? = null,
    val status: String? = null,
    val created_at: String? = null,
    val updated_at: String? = null
)
