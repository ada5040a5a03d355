/*
 * Holds an audio file path, its transcript and an optional parsed payload map.
 */
package cz.sellefen.workerapp.model

data class JournalVoiceDraftCreateRequest(
    val audio_file_path: String,
    val transcript_text: String,
    val parsed_payload: Map<String, Any?>? = null
)
