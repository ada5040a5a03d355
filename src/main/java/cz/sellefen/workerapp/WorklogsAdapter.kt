/*
 * Shows worklogs as rows in a RecyclerView, one WorklogViewHolder per row. submit replaces the
 * whole list, then onBindViewHolder asks canEdit about that row's worklog and passes the answer to
 * WorklogViewHolder.bind. bind fills every text field, colors the status and the card outline, and
 * routes taps to Listener.onOpen.
 */
package cz.sellefen.workerapp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import cz.sellefen.workerapp.model.Worklog
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * canEdit is called again on every bind and its result is not cached, so a later rebind can show a
 * different outline for the same worklog.
 */
class WorklogsAdapter(
    private val listener: Listener,
    private val canEdit: (Worklog) -> Boolean
) : RecyclerView.Adapter<WorklogsAdapter.WorklogViewHolder>() {

    /**
     * Public and mutable, so a change made directly to this list needs its own notify call, or
     * getItemCount and the shown rows fall out of step.
     */
    val items = mutableListOf<Worklog>()

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list are
     * not seen. notifyDataSetChanged rebinds every row without animations, and an empty list
     * leaves zero rows.
     */
    fun submit(data: List<Worklog>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * onOpen fires for any tapped row, whatever canEdit returned.
     */
    interface Listener {
        fun onOpen(worklog: Worklog)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorklogViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_worklog, parent, false)
        return WorklogViewHolder(view)
    }

    override fun onBindViewHolder(holder: WorklogViewHolder, position: Int) {
        holder.bind(items[position], listener, canEdit(items[position]))
    }

    override fun getItemCount(): Int = items.size

    /**
     * The seven views are looked up once per holder and reused each time the holder is recycled
     * for another row.
     */
    class WorklogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val worklogCard: MaterialCardView = itemView.findViewById(R.id.worklogCard)
        private val dateText: TextView = itemView.findViewById(R.id.dateText)
        private val projectText: TextView = itemView.findViewById(R.id.projectText)
        private val hoursText: TextView = itemView.findViewById(R.id.hoursText)
        private val typeText: TextView = itemView.findViewById(R.id.typeText)
        private val statusText: TextView = itemView.findViewById(R.id.statusText)
        private val noteText: TextView = itemView.findViewById(R.id.noteText)

        fun bind(worklog: Worklog, listener: Listener, canEdit: Boolean) {
            val ctx = itemView.context

            // Reads the start of the text as yyyy-MM-dd and rewrites it as dd.MM.yyyy, so day and
            // month move to the front; if parsing fails or gives null, the raw text is shown
            // unchanged.
            val rawDate = worklog.work_date
            val inputPattern = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val outputPattern = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
            val displayDate = runCatching {
                val parsed = inputPattern.parse(rawDate)
                if (parsed != null) outputPattern.format(parsed) else rawDate
            }.getOrDefault(rawDate)

            // A missing project name becomes the dash string, and that same value feeds both the
            // date line and the project line.
            val projectName = worklog.project_name ?: ctx.getString(R.string.list_dash)
            dateText.text = "$displayDate - $projectName"
            projectText.text = ctx.getString(R.string.list_project, projectName)
            // Two decimals in the device locale, so 7.5 shows as 7.50, or as 7,50 where the locale
            // uses a decimal comma.
            hoursText.text = ctx.getString(R.string.list_hours, "%.2f".format(Locale.getDefault(), worklog.hours))
            typeText.text = ctx.getString(R.string.list_type, translateWorkType(ctx, worklog.work_type))
            statusText.text = ctx.getString(R.string.list_status, translateStatus(ctx, worklog.status))
            // A null or blank note still fills the note line, with the dash in place of the text.
            noteText.text = if (worklog.note.isNullOrBlank()) {
                ctx.getString(R.string.list_note, ctx.getString(R.string.list_dash))
            } else {
                ctx.getString(R.string.list_note, worklog.note)
            }

            // Only approved and rejected get their own colors, in any letter case; pending and any
            // unknown status share the pending color.
            val statusColor = when (worklog.status.lowercase(Locale.ROOT)) {
                "approved" -> R.color.status_approved_fg
                "rejected" -> R.color.status_rejected_fg
                else -> R.color.status_pending_fg
            }
            statusText.setTextColor(ContextCompat.getColor(ctx, statusColor))
            // Both branches set the stroke because holders are recycled, and the previous row's
            // outline would otherwise remain.
            if (!canEdit) {
                worklogCard.strokeColor = ContextCompat.getColor(ctx, R.color.surface_outline)
            } else {
                worklogCard.strokeColor = ContextCompat.getColor(ctx, R.color.brand_blue)
            }

            // Both listeners are reassigned on each bind, so a recycled holder opens the worklog
            // it shows now.
            worklogCard.setOnClickListener { listener.onOpen(worklog) }
            itemView.setOnClickListener { listener.onOpen(worklog) }
        }

        /**
         * Trims and lowercases first, then matches several spellings, with or without diacritics;
         * an unmatched value is returned as given, untrimmed.
         */
        private fun translateWorkType(ctx: Context, workType: String): String {
            return when (workType.trim().lowercase(Locale.ROOT)) {
                "prace", "práce", "робота" -> ctx.getString(R.string.type_prace)
                "dovolena", "dovolená", "відпустка" -> ctx.getString(R.string.type_dovolena)
                "nemoc", "лікарняний" -> ctx.getString(R.string.type_nemoc)
                "lekar", "lékař", "лікар" -> ctx.getString(R.string.type_lekar)
                else -> workType
            }
        }

        /**
         * Unlike the work type, the status is not trimmed, so surrounding spaces stop a match and
         * the raw value is shown.
         */
        private fun translateStatus(ctx: Context, status: String): String {
            return when (status.lowercase(Locale.ROOT)) {
                "approved" -> ctx.getString(R.string.status_approved)
                "rejected" -> ctx.getString(R.string.status_rejected)
                "pending" -> ctx.getString(R.string.status_pending)
                else -> status
            }
        }
    }
}
