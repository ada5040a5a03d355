/*
 * Fetches journal voice drafts and journal entries, one after the other with the same bearer token
 * and an argument of 120, then rebuilds the two on-screen lists from them. A 401 from either call
 * clears the session and returns to login, and any other failure or exception leaves both lists as
 * they were. Drafts marked accepted or rejected are hidden, and each entry becomes a clickable row
 * that opens a preview dialog.
 */
package cz.sellefen.workerapp

import android.widget.TextView
import androidx.core.content.ContextCompat
import cz.sellefen.workerapp.api.ApiClient

suspend fun WorklogsActivity.loadManagerJournalOverview(token: String) {
    try {
        val draftResponse = ApiClient.service.journalVoiceDrafts(
            "Bearer $token",
            120
        )
        val entriesResponse = ApiClient.service.journalEntries(
            "Bearer $token",
            120
        )

        // This is checked before success, so an expired token on either call logs out even if the
        // other call succeeded.
        if (draftResponse.code() == 401 || entriesResponse.code() == 401) {
            sessionManager.clear()
            goToLogin()
            return
        }
        // Nothing is cleared until both calls succeed, so a partial failure keeps the previous
        // content of both lists.
        if (!draftResponse.isSuccessful || !entriesResponse.isSuccessful) {
            return
        }

        journalDraftsList.removeAllViews()
        val drafts = draftResponse.body().orEmpty().filter {
            // A missing status counts as "new", and case and surrounding spaces are ignored, so "
            // Accepted " is hidden while a null status stays visible.
            val status = it.status?.trim()?.lowercase() ?: "new"
            status != "accepted" && status != "rejected"
        }
        if (drafts.isEmpty()) {
            journalDraftsList.addView(
                TextView(this).apply {
                    text = getString(R.string.journal_empty_voice_drafts)
                    setTextColor(ContextCompat.getColor(this@loadManagerJournalOverview, R.color.text_secondary))
                    textSize = 14f
                }
            )
        } else {
            drafts.forEach { draft ->
                journalDraftsList.addView(createJournalDraftItemView(draft))
            }
        }

        journalEntriesList.removeAllViews()
        val entries = entriesResponse.body().orEmpty()

        // There is no else branch here: on an empty list the loop below simply adds nothing after
        // the placeholder.
        if (entries.isEmpty()) {
            journalEntriesList.addView(
                TextView(this@loadManagerJournalOverview).apply {
                    text = getString(R.string.journal_empty_entries)
                    setTextColor(ContextCompat.getColor(this@loadManagerJournalOverview, R.color.text_secondary))
                    textSize = 14f
                }
            )
        }
        entries.forEach { entry ->
            val date = formatIsoDate(entry.entry_date.orEmpty())
            val projectName = entry.project?.name ?: getString(R.string.list_dash)
            // Each worker shows full_name, or username when the name is blank; blank results are
            // dropped, and a dash is shown when none remain or workers is null.
            val workersText = entry.workers
                ?.map { worker ->
                    val fullName = worker.full_name?.trim().orEmpty()
                    if (fullName.isBlank()) worker.username?.trim().orEmpty() else fullName
                }
                ?.filter { it.isNotBlank() }
                ?.joinToString(", ")
                ?.takeIf { it.isNotBlank() }
                ?: getString(R.string.list_dash)
            val detailLines = mutableListOf<String>()
            detailLines += getString(R.string.journal_item_workers, workersText)
            val description = entry.description?.trim().orEmpty()
            if (description.isNotBlank()) {
                // Longer descriptions are cut to their first 240 characters, so a 300-character
                // text shows only 240.
                detailLines += description.take(240)
            }

            val itemView = createManagerListItemView(
                "$date - $projectName",
                detailLines
            ).apply {
                isClickable = true
                isFocusable = true
                setOnClickListener {
                    showJournalEntryPreviewDialog(entry)
                }
            }
            journalEntriesList.addView(itemView)
        }
    } catch (_: Exception) {
        // Errors are ignored; the lists keep their current content.
    }
}
