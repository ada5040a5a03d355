/*
 * Shows the signed-in user's worklogs for one yyyy-MM month and lets them add, edit and delete
 * pending ones in a form that derives hours from start, end and break. Every server call runs
 * through launchApi, which turns thrown network and API errors into toasts. On a 401, authorized
 * clears the session and returns to login. The profile fetched in onCreate sets the manager role,
 * which unlocks the journal and invoice sections of the top menu. Voice drafts go into one cache
 * file tracked by recorder and recording. Dates are typed as dd.MM.yyyy but sent in ISO form.
 */
package cz.sellefen.workerapp

import android.Manifest
import android.content.Intent
import android.graphics.Typeface
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import cz.sellefen.workerapp.api.ApiClient
import cz.sellefen.workerapp.model.ApiError
import cz.sellefen.workerapp.model.JournalEntry
import cz.sellefen.workerapp.model.JournalEntryUpdateRequest
import cz.sellefen.workerapp.model.JournalVoiceDraft
import cz.sellefen.workerapp.model.JournalVoiceDraftCreateRequest
import cz.sellefen.workerapp.model.Project
import cz.sellefen.workerapp.model.UserProfile
import cz.sellefen.workerapp.model.WorkerSettingsUpdateRequest
import cz.sellefen.workerapp.model.Worklog
import cz.sellefen.workerapp.model.WorklogCreateRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response
import java.io.File
import java.io.IOException
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import java.util.Locale
import kotlin.jvm.internal.Ref

/** The month's own worklogs and, for a manager, the journal and invoice sections. */
class WorklogsActivity : AppCompatActivity() {
    /**
     * Set in onCreate before any server call, because token and bearer read through it.
     */
    lateinit var sessionManager: SessionManager
    /**
     * Not private, so code outside this class can fill these containers; both are bound in
     * onCreate.
     */
    lateinit var journalDraftsList: LinearLayout
    lateinit var journalEntriesList: LinearLayout
    private lateinit var monthInput: TextInputEditText
    private lateinit var progressBar: View
    private lateinit var emptyStateText: View
    private lateinit var adapter: WorklogsAdapter
    /**
     * Null until the me call in onCreate succeeds; until then isManager is false and
     * showSettingsDialog does nothing.
     */
    private var profile: UserProfile? = null
    /**
     * Empty until loaded. While it is empty the create form offers no projects, so a work-type
     * entry cannot be saved.
     */
    private var projects: List<Project> = emptyList()
    /**
     * Non-null only between a successful startRecording and the next stopRecording.
     */
    private var recorder: MediaRecorder? = null
    /**
     * The finished, non-empty recording that the voice draft will upload; null while recording or
     * when there is none.
     */
    private var recording: File? = null
    /**
     * Set only while the voice-draft dialog is open, so the recorder methods update its label then
     * and skip it otherwise.
     */
    private var recordStatusText: TextView? = null

    private val token get() = sessionManager.token().orEmpty()
    private val bearer get() = "Bearer $token"

    /**
     * The role is a comma-separated list matched case-insensitively after trimming. For example,
     * "worker, Manager" lowercases and splits into "worker" and " manager", and the trimmed second
     * part matches. A null profile or role gives false.
     */
    private val isManager
        get() = profile?.role.orEmpty().lowercase(Locale.ROOT).split(",").any { it.trim() == "manager" }

    /**
     * Registered as a field initializer because result launchers must exist before the activity
     * starts; a grant starts recording at once.
     */
    private val audioPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startRecording() else toast(R.string.error_audio_permission_required)
    }

    /**
     * The picker returns null when the user backs out, and then nothing is uploaded.
     */
    private val invoicePicker = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) uploadInvoice(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_worklogs)
        // Created before any launchApi block, since bearer reads the token through it.
        sessionManager = SessionManager(this)

        journalDraftsList = findViewById(R.id.journalDraftsList)
        journalEntriesList = findViewById(R.id.journalEntriesList)
        monthInput = findViewById(R.id.monthInput)
        progressBar = findViewById(R.id.progressBar)
        emptyStateText = findViewById(R.id.emptyStateText)

        // The adapter receives canEdit as a function and reports taps back to openWorklog.
        adapter = WorklogsAdapter(object : WorklogsAdapter.Listener {
            override fun onOpen(worklog: Worklog) = openWorklog(worklog)
        }, ::canEdit)
        findViewById<RecyclerView>(R.id.worklogsRecycler).apply {
            layoutManager = LinearLayoutManager(this@WorklogsActivity)
            adapter = this@WorklogsActivity.adapter
        }

        // Starts at the current month in the yyyy-MM form that loadWorklogs parses; the editor
        // action reloads and returns true to consume the action.
        monthInput.setText(YearMonth.now().toString())
        monthInput.setOnEditorActionListener { _, _, _ -> loadWorklogs(); true }
        // The last own worklog is fetched first so the form can copy it. If that call throws,
        // launchApi shows a toast and no form opens.
        findViewById<View>(R.id.newWorklogButton).setOnClickListener {
            launchApi { showCreateDialog(null, loadLastOwnWorklog()) }
        }
        findViewById<View>(R.id.topMenuButton).setOnClickListener { showTopMenu(it) }
        findViewById<View>(R.id.journalRefreshButton).setOnClickListener { reloadJournal() }
        findViewById<View>(R.id.journalVoiceDraftQuickButton).setOnClickListener { showVoiceDraftDialog() }
        // Only images and PDFs can be picked; uploadInvoice works out the MIME type again from the
        // chosen document.
        findViewById<View>(R.id.invoiceCaptureQuickButton).setOnClickListener {
            invoicePicker.launch(arrayOf("image/*", "application/pdf"))
        }
        addFlagButtons()

        // Projects are loaded before showProfile runs, and only when me is not a 401. A failed
        // projects call has no body and leaves the list empty.
        launchApi {
            val me = ApiClient.service.me(bearer)
            if (!me.authorized()) return@launchApi
            projects = ApiClient.service.projects(bearer).body().orEmpty()
            me.body()?.let(::showProfile)
        }
        // Runs in parallel with the profile load, so both may get a 401; the isFinishing check in
        // goToLogin keeps that to one login screen.
        loadWorklogs()
        launchApi { checkForUpdate() }
    }

    fun goToLogin() {
        // Stops a second login screen from starting when several calls fail with 401 at once.
        if (isFinishing) return
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    /**
     * Only exceptions thrown by block reach these handlers; the callers judge unsuccessful
     * responses themselves.
     */
    private fun launchApi(block: suspend () -> Unit) = lifecycleScope.launch {
        try {
            block()
        } catch (error: IOException) {
            toast(R.string.error_server_unavailable)
        } catch (error: Exception) {
            // Coroutine cancellation, for example when the lifecycle scope ends, is an Exception
            // too, so it is rethrown rather than shown as an API error.
            if (error is CancellationException) throw error
            toast(R.string.error_api_communication)
        }
    }

    private fun Response<*>.authorized(): Boolean {
        // Only 401 counts as unauthorized; every other status is left for the caller. Returning
        // false tells callers to stop handling the response.
        if (code() != 401) return true
        sessionManager.clear()
        goToLogin()
        return false
    }

    /** The server's JSON "error" text, else the fallback string. */
    private fun Response<*>.errorText(fallback: Int): String =
        runCatching { Gson().fromJson(errorBody()?.string(), ApiError::class.java)?.error }.getOrNull()
            ?.takeIf { it.isNotBlank() } ?: getString(fallback)

    private fun Response<*>.report(success: Int, failure: Int): Boolean {
        // On a 401 nothing is toasted and false is returned, since the activity is already leaving
        // for login.
        if (!authorized()) return false
        toast(if (isSuccessful) getString(success) else errorText(failure))
        return isSuccessful
    }

    private fun toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

    private fun toast(message: Int) = toast(getString(message))

    private fun showProfile(user: UserProfile) {
        profile = user
        // Name parts that are null or blank are skipped. For example, no titles, first name "A"
        // and last name "B" give "A B"; if every part is blank the username is shown.
        findViewById<TextView>(R.id.userNameText).text = listOf(user.title_before, user.first_name, user.last_name, user.title_after)
            .filterNot { it.isNullOrBlank() }.joinToString(" ").ifBlank { user.username }
        // Must come after the profile is assigned, because isManager reads profile.
        findViewById<TextView>(R.id.panelTitle).setText(if (isManager) R.string.manager_panel else R.string.worker_panel)
    }

    private fun addFlagButtons() {
        val topControls = findViewById<LinearLayout>(R.id.topControls)
        // The cs pair is built first and the uk pair second; the destructuring relies on exactly
        // two buttons.
        val (csButton, ukButton) = listOf(R.string.flag_cs to R.string.lang_cs, R.string.flag_uk to R.string.lang_uk)
            .map { (flag, language) ->
                MaterialButton(this).apply {
                    text = getString(flag)
                    // The language name serves as the accessibility description, since the visible
                    // text is the flag string.
                    contentDescription = getString(language)
                    // Each button goes in just before the current last child, so the layout's last
                    // view stays last and cs ends up before uk.
                    topControls.addView(this, topControls.childCount - 1)
                }
            }
        AppLanguageManager.bindFlagButtons(csButton, ukButton)
    }

    private fun showTopMenu(anchor: View) {
        val popup = PopupMenu(this, anchor)
        popup.inflate(R.menu.worklogs_top_menu)
        // Non-managers keep only settings, about and logout, so they cannot switch sections from
        // this menu.
        if (!isManager) {
            listOf(R.id.menu_section_worklogs, R.id.menu_section_journal, R.id.menu_section_invoice)
                .forEach(popup.menu::removeItem)
        }
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_section_worklogs -> showSection(ManagerSection.WORKLOGS)
                R.id.menu_section_journal -> showSection(ManagerSection.JOURNAL)
                R.id.menu_section_invoice -> showSection(ManagerSection.INVOICE)
                R.id.menu_settings -> showSettingsDialog()
                R.id.menu_about_app -> showAboutDialog()
                R.id.menu_logout -> {
                    sessionManager.clear()
                    goToLogin()
                }
            }
            // Every click is reported as handled, including ids that have no branch.
            true
        }
        popup.show()
    }

    private fun showSection(section: ManagerSection) {
        // Exactly one section is visible; the worklog controls and list show only for WORKLOGS.
        val worklogs = section == ManagerSection.WORKLOGS
        findViewById<View>(R.id.controlsCard).isVisible = worklogs
        findViewById<View>(R.id.worklogsRecycler).isVisible = worklogs
        // The empty-state text appears only when the worklog section is shown and the adapter
        // holds no items.
        emptyStateText.isVisible = worklogs && adapter.items.isEmpty()
        findViewById<View>(R.id.managerJournalSectionCard).isVisible = section == ManagerSection.JOURNAL
        findViewById<View>(R.id.managerInvoiceSectionCard).isVisible = section == ManagerSection.INVOICE
        // Opening the journal always fetches it again.
        if (section == ManagerSection.JOURNAL) reloadJournal()
    }

    private fun loadWorklogs() {
        val month = monthInput.trimmedText()
        // Rejects anything YearMonth cannot parse, such as a month written with one digit, before
        // any progress is shown.
        if (runCatching { YearMonth.parse(month) }.isFailure) {
            toast(R.string.error_month_format)
            return
        }
        progressBar.isVisible = true
        launchApi {
            // The finally hides the spinner on every path, including 401, failed responses and
            // exceptions; exceptions still propagate to the handlers in launchApi.
            try {
                val response = ApiClient.service.myWorklogs(bearer, month = month)
                if (!response.authorized()) return@launchApi
                if (!response.isSuccessful) {
                    toast(R.string.error_worklogs_load_failed)
                    return@launchApi
                }
                // A missing body becomes an empty list, which is then ordered by the comparator
                // chain built here.
                val worklogs = response.body().orEmpty()
                    .sortedWith(LoadWorklogsThenByDescending(LoadWorklogsCompareByDescending()))
                adapter.submit(worklogs)
                emptyStateText.isVisible = worklogs.isEmpty()
            } finally {
                progressBar.isVisible = false
            }
        }
    }

    /** This month's newest own worklog, which a new one copies. */
    private suspend fun loadLastOwnWorklog(): Worklog? =
        ApiClient.service.myWorklogs(bearer, month = YearMonth.now().toString()).body().orEmpty()
            .sortedWith(LoadLastOwnWorklogThenBy(LoadLastOwnWorklogCompareBy()))
            .lastOrNull()

    /**
     * Only worklogs still in the pending status, in any letter case, can be edited or deleted
     * here.
     */
    private fun canEdit(worklog: Worklog) = worklog.status.equals("pending", ignoreCase = true)

    private fun openWorklog(worklog: Worklog) {
        // Taps on other rows do nothing.
        if (!canEdit(worklog)) return
        // The title shows the date as dd.MM.yyyy, and a dash when the project name is null.
        MaterialAlertDialogBuilder(this)
            .setTitle("${formatIsoDate(worklog.work_date)} - ${worklog.project_name ?: getString(R.string.list_dash)}")
            .setPositiveButton(R.string.action_edit) { _, _ -> showCreateDialog(worklog) }
            .setNegativeButton(R.string.action_delete) { _, _ -> confirmDelete(worklog) }
            .setNeutralButton(R.string.cancel, null).show()
    }

    private fun confirmDelete(worklog: Worklog) {
        MaterialAlertDialogBuilder(this).setTitle(R.string.delete_dialog_title).setMessage(R.string.delete_dialog_message)
            .setPositiveButton(R.string.action_delete) { _, _ ->
                launchApi {
                    val response = ApiClient.service.deleteWorklog(bearer, worklog.id)
                    // The list reloads only after a successful delete; on failure the server's own
                    // error text is shown when it sends one.
                    if (response.report(R.string.success_worklog_deleted, R.string.error_worklog_delete_failed)) loadWorklogs()
                }
            }
            .setNegativeButton(R.string.cancel, null).show()
    }

    /** A form whose save button keeps it open until onSave dismisses it. */
    private fun showForm(title: Int, view: View, onSave: (AlertDialog) -> Unit): AlertDialog {
        // The positive button exists only after show(). Replacing its click listener here bypasses
        // the dialog's automatic dismiss.
        val dialog = MaterialAlertDialogBuilder(this).setTitle(title).setView(view)
            .setPositiveButton(R.string.save, null).setNegativeButton(R.string.cancel, null).show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { onSave(dialog) }
        return dialog
    }

    /** A new worklog when existing is null, filled from last or the profile's defaults. */
    private fun showCreateDialog(existing: Worklog?, last: Worklog? = null) {
        // Inflated without a parent because the dialog supplies the container.
        val view = layoutInflater.inflate(R.layout.dialog_create_worklog, null)
        val dateInput = view.input(R.id.dateInput)
        val projectInput: MaterialAutoCompleteTextView = view.findViewById(R.id.projectInput)
        val typeInput: MaterialAutoCompleteTextView = view.findViewById(R.id.typeInput)
        val startTimeInput = view.input(R.id.startTimeInput)
        val endTimeInput = view.input(R.id.endTimeInput)
        val breakInput = view.input(R.id.breakMinutesInput)
        val hoursInput = view.input(R.id.hoursInput)
        val noteInput = view.input(R.id.noteInput)
        val printDescriptionInput = view.input(R.id.printDescriptionInput)

        // Dropdown labels follow WORK_TYPES order, so a label's index maps back to its server key.
        val typeLabels = WORK_TYPES.map { getString(it.second) }
        projectInput.setAdapter(ArrayAdapter(this, android.R.layout.simple_list_item_1, projects.map { it.name }))
        typeInput.setAdapter(ArrayAdapter(this, android.R.layout.simple_list_item_1, typeLabels))

        // Editing reads from the worklog itself; a new form copies project, type and times from
        // last when one is given.
        val source = existing ?: last
        // The date is copied only when editing; a new worklog starts today, even when it is based
        // on last.
        dateInput.setText(existing?.let { formatIsoDate(it.work_date) } ?: LocalDate.now().format(CZ_DATE))
        // Matched by id; a missing or unknown project leaves the field blank.
        projectInput.setText(projects.firstOrNull { it.id == source?.project_id }?.name.orEmpty(), false)
        // An unknown or null type gives index -1, which coerceAtLeast turns into 0, the first
        // type.
        typeInput.setText(typeLabels[WORK_TYPES.indexOfFirst { it.first == source?.work_type }.coerceAtLeast(0)], false)
        // Times and break come from the source worklog, or else from the profile defaults; those
        // are null while no profile has loaded.
        val times = if (source != null) listOf(source.start_time, source.end_time, source.break_minutes)
            else listOf(profile?.default_start_time, profile?.default_end_time, profile?.default_break_minutes)
        // zip pairs each field with its value in order. A null value leaves the field empty, and
        // the break number is turned into text.
        listOf(startTimeInput, endTimeInput, breakInput).zip(times) { input, value -> input.setText(value?.toString()) }
        // Hours, note and print description are copied only from the worklog being edited.
        if (existing != null) {
            // Set before the watchers are attached, so writing hours here does not clear the
            // times.
            hoursInput.setText(formatHours(existing.hours))
            noteInput.setText(existing.note)
            printDescriptionInput.setText(existing.print_description)
        }

        // One flag per dialog, shared by its four watchers, so writes made by recalculation can be
        // told apart from typing.
        val suppressHoursAutoUpdate = Ref.BooleanRef()
        startTimeInput.addTextChangedListener(
            StartTimeInputWatcher(suppressHoursAutoUpdate, startTimeInput, endTimeInput, breakInput, hoursInput, this)
        )
        endTimeInput.addTextChangedListener(
            EndTimeInputWatcher(suppressHoursAutoUpdate, startTimeInput, endTimeInput, breakInput, hoursInput, this)
        )
        breakInput.addTextChangedListener(
            BreakInputWatcher(suppressHoursAutoUpdate, startTimeInput, endTimeInput, breakInput, hoursInput, this)
        )
        // Typing any non-blank hours text clears both times, which sends the save down the hours
        // branch.
        hoursInput.addTextChangedListener(HoursInputWatcher(suppressHoursAutoUpdate, startTimeInput, endTimeInput))
        // Run once so that valid copied times overwrite the copied hours. For example, 07:00 to
        // 15:30 with a 30-minute break writes 8.00.
        recalculateHoursFromTimes(suppressHoursAutoUpdate, startTimeInput, endTimeInput, breakInput, hoursInput, this)

        showForm(if (existing == null) R.string.new_worklog else R.string.edit_worklog, view) { dialog ->
            val date = parseCzDate(dateInput.text) ?: return@showForm toast(R.string.error_date_format)
            // A label that is not in the list, such as free text, falls back to the first type.
            val type = WORK_TYPES[typeLabels.indexOf(typeInput.text.toString()).coerceAtLeast(0)].first
            val project = projects.firstOrNull { it.name == projectInput.text.toString() }
            // Only the "prace" type needs a project; other types may be saved without one.
            if (type == "prace" && project == null) return@showForm toast(R.string.error_select_project_for_work)
            val start = startTimeInput.trimmedText()
            val end = endTimeInput.trimmedText()
            // Filling either time selects the timed path, where both must then be valid; otherwise
            // hours must be typed.
            val timed = start.isNotEmpty() || end.isNotEmpty()
            val hours = if (timed) {
                // Shows the specific reason first; after that, netHours succeeds for the same
                // inputs.
                timesError(start, end, breakInput.text)?.let { return@showForm toast(it) }
                netHours(start, end, breakInput.text) ?: return@showForm
            } else {
                // A comma decimal is accepted, so "7,5" becomes 7.5. Zero, negative or unparseable
                // text is rejected.
                val hoursText = hoursInput.trimmedText()
                if (hoursText.isEmpty()) return@showForm toast(R.string.error_fill_time_or_hours)
                hoursText.replace(',', '.').toDoubleOrNull()?.takeIf { it > 0 }
                    ?: return@showForm toast(R.string.error_hours_positive)
            }
            // Times and break are sent only on the timed path, with empty times as null; blank
            // optional texts are also sent as null.
            val request = WorklogCreateRequest(
                project?.id, date.toString(), type, noteInput.optionalText(),
                printDescriptionInput.optionalText(), hours, start.ifEmpty { null }, end.ifEmpty { null },
                if (timed) breakOf(breakInput.text) else null
            )
            // Create and edit share one request. The dialog stays open on failure so the input can
            // be corrected.
            launchApi {
                val saved = if (existing == null) {
                    ApiClient.service.createWorklog(bearer, request)
                        .report(R.string.success_worklog_saved, R.string.error_worklog_save_failed)
                } else {
                    ApiClient.service.editWorklog(bearer, existing.id, request)
                        .report(R.string.success_worklog_updated, R.string.error_worklog_update_failed)
                }
                if (saved) {
                    dialog.dismiss()
                    loadWorklogs()
                }
            }
        }
    }

    /** What is wrong with a day's HH:mm times and break, or null. */
    private fun timesError(start: CharSequence?, end: CharSequence?, breakText: CharSequence?): Int? {
        // Each value is parsed once; null means unparseable or, for the break, negative.
        val startMinutes = minutesOf(start)
        val endMinutes = minutesOf(end)
        val breakMinutes = breakOf(breakText)
        // Checks run in order and only the first problem is reported: missing times, then end not
        // after start, then a bad break, then no time left. For example, 08:00 to 08:20 with a
        // 30-minute break passes the first three checks and fails the last with -10 minutes.
        return when {
            startMinutes == null || endMinutes == null -> R.string.error_fill_time_both
            // An end equal to or before the start is rejected, so a shift cannot cross midnight.
            endMinutes <= startMinutes -> R.string.error_time_order
            breakMinutes == null -> R.string.error_break_invalid
            endMinutes - startMinutes - breakMinutes <= 0 -> R.string.error_net_hours
            else -> null
        }
    }

    /** Net hours of a day, or null unless the times and break make one. */
    fun netHours(start: CharSequence?, end: CharSequence?, breakText: CharSequence?): Double? {
        // Public so recalculateHoursFromTimes and the settings preview can use it; it shares its
        // validation with the save checks.
        if (timesError(start, end, breakText) != null) return null
        // The assertions hold because timesError returns null only after all three values parsed.
        // For example, 07:00, 15:30 and 30 give (930 - 420 - 30) / 60 = 8.0.
        return (minutesOf(end)!! - minutesOf(start)!! - breakOf(breakText)!!) / 60.0
    }

    /**
     * Parses ISO local times, so "07:30" gives 450 and any seconds are dropped; a one-digit hour
     * such as "7:30" fails and gives null.
     */
    private fun minutesOf(time: CharSequence?): Int? =
        runCatching { LocalTime.parse(time.toString().trim()) }.getOrNull()?.let { it.hour * 60 + it.minute }

    /**
     * A blank break counts as 0 minutes; negative or non-integer text gives null.
     */
    private fun breakOf(text: CharSequence?): Int? =
        text.toString().trim().ifEmpty { "0" }.toIntOrNull()?.takeIf { it >= 0 }

    /**
     * Uses the strict dd.MM.uuuu format, so a one-digit day or month, or a day that does not exist
     * in the month, gives null rather than an adjusted date.
     */
    private fun parseCzDate(text: CharSequence?): LocalDate? =
        runCatching { LocalDate.parse(text.toString().trim(), CZ_DATE) }.getOrNull()

    /**
     * Only positive integers count as project ids; anything else gives null.
     */
    private fun projectIdOf(text: String): Int? = text.toIntOrNull()?.takeIf { it > 0 }

    private fun TextView.trimmedText() = text.toString().trim()

    /**
     * Blank text becomes null, which is how optional fields are sent as null in requests.
     */
    private fun TextView.optionalText() = trimmedText().ifEmpty { null }

    private fun View.input(id: Int): TextInputEditText = findViewById(id)

    /** yyyy-MM-dd as dd.MM.yyyy; anything else as given. */
    fun formatIsoDate(iso: String): String = runCatching { LocalDate.parse(iso).format(CZ_DATE) }.getOrDefault(iso)

    /**
     * Passes the raw token, without the Bearer prefix, to loadManagerJournalOverview.
     */
    private fun reloadJournal() = launchApi { loadManagerJournalOverview(token) }

    /**
     * Builds a bold title over lines in the secondary text colour; the padding values are pixels.
     */
    fun createManagerListItemView(title: String, lines: List<String>): View = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(0, 16, 0, 16)
        addView(TextView(context).apply {
            text = title
            setTypeface(typeface, Typeface.BOLD)
        })
        lines.forEach { line ->
            addView(TextView(context).apply {
                text = line
                setTextColor(ContextCompat.getColor(context, R.color.text_secondary))
            })
        }
    }

    /**
     * The title is the first ten characters of created_at read as an ISO date, or a dash. A
     * missing status shows as "new", and an empty transcript line is dropped.
     */
    fun createJournalDraftItemView(draft: JournalVoiceDraft): View = createManagerListItemView(
        draft.created_at?.let { formatIsoDate(it.take(10)) } ?: getString(R.string.list_dash),
        listOf(getString(R.string.list_status, draft.status ?: "new"), draft.transcript_text.orEmpty())
            .filter { it.isNotBlank() }
    )

    fun showJournalEntryPreviewDialog(entry: JournalEntry) {
        val dash = getString(R.string.list_dash)
        // Each line is its label and value, with a dash for a null or blank value.
        fun line(label: Int, value: String?) = "${getString(label)}: ${value?.takeIf { it.isNotBlank() } ?: dash}"
        // Workers show their full name, else their username; a worker with neither is left out.
        val workers = entry.workers.orEmpty()
            .mapNotNull { worker -> worker.full_name?.takeIf { it.isNotBlank() } ?: worker.username }
            .joinToString(", ")
        // listOfNotNull drops the limited-view notice unless limited_view is true.
        val lines = listOfNotNull(
            line(R.string.date, formatIsoDate(entry.entry_date.orEmpty())),
            line(R.string.project, entry.project?.name),
            getString(R.string.journal_item_workers, workers.ifBlank { dash }),
            line(R.string.weather_label, entry.weather),
            line(R.string.journal_description_label, entry.description),
            line(R.string.note, entry.note),
            getString(R.string.journal_item_limited).takeIf { entry.limited_view == true }
        )
        // Editing is refused for limited entries; otherwise Edit opens the edit form.
        MaterialAlertDialogBuilder(this).setTitle(R.string.journal_entry_preview_title)
            .setMessage(lines.joinToString("\n")).setNegativeButton(R.string.close, null)
            .setPositiveButton(R.string.action_edit) { _, _ ->
                if (entry.limited_view == true) toast(R.string.journal_edit_unavailable) else showEditJournalEntryDialog(entry)
            }
            .show()
    }

    /**
     * The project field takes a numeric id and is prefilled from the entry's project.
     */
    private fun showEditJournalEntryDialog(entry: JournalEntry) {
        val view = layoutInflater.inflate(R.layout.dialog_edit_journal_entry, null)
        val dateInput = view.input(R.id.journalEditDateInput)
        val projectInput = view.input(R.id.journalEditProjectInput)
        val weatherInput = view.input(R.id.journalEditWeatherInput)
        val descriptionInput = view.input(R.id.journalEditDescriptionInput)
        val noteInput = view.input(R.id.journalEditNoteInput)
        // Stored ISO dates are shown as dd.MM.yyyy and converted back with parseCzDate on save.
        dateInput.setText(formatIsoDate(entry.entry_date.orEmpty()))
        projectInput.setText(entry.project?.id?.toString())
        weatherInput.setText(entry.weather)
        descriptionInput.setText(entry.description)
        noteInput.setText(entry.note)

        showForm(R.string.journal_edit_entry_title, view) { dialog ->
            val date = parseCzDate(dateInput.text) ?: return@showForm toast(R.string.error_journal_date_invalid)
            // Date, project id and description are required; weather and note may be blank.
            val projectId = projectIdOf(projectInput.trimmedText())
                ?: return@showForm toast(R.string.error_journal_project_invalid)
            val description = descriptionInput.trimmedText()
            if (description.isEmpty()) return@showForm toast(R.string.error_journal_description_required)
            // The entry's workers are kept and sent as ids, with null ids dropped.
            val request = JournalEntryUpdateRequest(
                date.toString(), projectId, weatherInput.optionalText(), description,
                noteInput.optionalText(), entry.workers.orEmpty().mapNotNull { it.id }
            )
            launchApi {
                val response = ApiClient.service.updateJournalEntry(bearer, entry.id, request)
                if (response.report(R.string.journal_entry_updated, R.string.error_journal_entry_update_failed)) {
                    dialog.dismiss()
                    // The journal reloads only after a successful update.
                    loadManagerJournalOverview(token)
                }
            }
        }
    }

    private fun showVoiceDraftDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_journal_voice_draft, null)
        val transcriptInput = view.input(R.id.journalTranscriptInput)
        val dateInput = view.input(R.id.journalEntryDateInput)
        val projectInput = view.input(R.id.journalProjectIdInput)
        val descriptionInput = view.input(R.id.journalDescriptionInput)
        // Clears any earlier file reference so a previous dialog's recording is not attached.
        recording = null
        // Held in a field so the recorder methods can update the status while this dialog is open.
        recordStatusText = view.findViewById(R.id.journalRecordStatusText)
        // Recording starts from the permission callback, so a denial shows a toast instead.
        view.findViewById<View>(R.id.journalRecordStartButton).setOnClickListener { audioPermission.launch(Manifest.permission.RECORD_AUDIO) }
        view.findViewById<View>(R.id.journalRecordStopButton).setOnClickListener { stopRecording() }

        // Only managers can save; the role is checked when Save is pressed.
        showForm(R.string.journal_voice_draft_title, view) { dialog ->
            if (!isManager) return@showForm toast(R.string.error_journal_manager_only)
            val transcript = transcriptInput.trimmedText()
            val dateText = dateInput.trimmedText()
            val projectText = projectInput.trimmedText()
            // Date and project are optional, but any text typed in either must parse, or the save
            // is refused.
            val date = if (dateText.isEmpty()) null else {
                parseCzDate(dateText) ?: return@showForm toast(R.string.error_journal_date_invalid)
            }
            val projectId = if (projectText.isEmpty()) null else {
                projectIdOf(projectText) ?: return@showForm toast(R.string.error_journal_project_invalid)
            }
            // Null values stay in the map for fields left empty.
            val payload = mapOf(
                "entry_date" to date?.toString(),
                "project_id" to projectId,
                "description" to descriptionInput.optionalText()
            )
            // Read when Save is pressed. While a recording is still running this is null, because
            // startRecording cleared it.
            val audio = recording
            // With neither audio nor transcript, the message depends on the other fields: if all
            // are empty it asks for any input, otherwise for a transcript.
            if (audio == null && transcript.isEmpty()) {
                val nothing = payload.values.all { it == null }
                return@showForm toast(if (nothing) R.string.error_journal_input_required else R.string.error_journal_transcript_required)
            }
            launchApi {
                // With audio, the file, the transcript and the payload as JSON are sent as three
                // multipart parts; without audio, a JSON request carries the transcript and
                // payload.
                val response = if (audio != null) {
                    ApiClient.service.uploadJournalVoiceDraft(
                        bearer,
                        MultipartBody.Part.createFormData("audio", audio.name, audio.asRequestBody("audio/mp4".toMediaType())),
                        transcript.asTextPart(),
                        Gson().toJson(payload).toRequestBody("application/json".toMediaType())
                    )
                } else {
                    ApiClient.service.createJournalVoiceDraft(bearer, JournalVoiceDraftCreateRequest("", transcript, payload))
                }
                if (response.report(R.string.success_journal_voice_draft_saved, R.string.error_journal_voice_draft_save_failed)) {
                    dialog.dismiss()
                    loadManagerJournalOverview(token)
                }
            }
        }.setOnDismissListener {
            // Any dismissal, whether by save, cancel or back, stops an active recording and
            // detaches the status label.
            stopRecording()
            recordStatusText = null
        }
    }

    private fun startRecording() {
        // A fresh recorder is made for each attempt and kept only if every setup step succeeds.
        val next = MediaRecorder()
        try {
            // The calls follow the order MediaRecorder requires: source, format, encoder, output
            // file, prepare, start.
            next.setAudioSource(MediaRecorder.AudioSource.MIC)
            next.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            next.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // Every recording overwrites the same cache file.
            next.setOutputFile(File(cacheDir, VOICE_DRAFT_FILE).path)
            next.prepare()
            next.start()
        } catch (error: Exception) {
            // A failed setup releases the new recorder and leaves the previous state unchanged.
            next.release()
            toast(R.string.error_audio_recording_failed)
            return
        }
        recorder = next
        // The file is incomplete until stopRecording, so it is not offered for upload yet.
        recording = null
        recordStatusText?.setText(R.string.journal_record_status_recording)
    }

    private fun stopRecording() {
        // Does nothing when no recording is active, as when the dialog is dismissed without
        // recording.
        val active = recorder ?: return
        recorder = null
        // stop throws when no valid audio was captured, for example right after start. That error
        // is ignored and the recorder is still released.
        runCatching { active.stop() }
        active.release()
        // Only a non-empty file counts as a recording; the label then shows ready, otherwise idle.
        recording = File(cacheDir, VOICE_DRAFT_FILE).takeIf { it.length() > 0 }
        recordStatusText?.setText(if (recording != null) R.string.journal_record_status_ready else R.string.journal_record_status_idle)
    }

    private fun uploadInvoice(uri: Uri) = launchApi {
        // The resolver's MIME type wins. Without one, a name ending in .pdf means PDF and anything
        // else is sent as JPEG.
        val type = contentResolver.getType(uri)
            ?: if (uri.toString().endsWith(".pdf", ignoreCase = true)) "application/pdf" else "image/jpeg"
        // An unreadable document ends the upload without a message; the whole file is read into
        // memory.
        val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return@launchApi
        // Sends the file, a kind part of pdf or photo, and a fixed text part.
        val response = ApiClient.service.mobileCaptureInvoice(
            bearer,
            MultipartBody.Part.createFormData("invoice_file", uri.lastPathSegment ?: "invoice", bytes.toRequestBody(type.toMediaType())),
            (if (type == "application/pdf") "pdf" else "photo").asTextPart(),
            "1".asTextPart()
        )
        if (!response.authorized()) return@launchApi
        // On success the server's message field is shown; on failure, its error text.
        toast(if (response.isSuccessful) response.body()?.get("message").toString() else response.errorText(R.string.error_api_communication))
    }

    private fun showSettingsDialog() {
        // Needs a loaded profile; until one loads, the menu item does nothing.
        val user = profile ?: return
        val view = layoutInflater.inflate(R.layout.dialog_worker_settings, null)
        val emailInput = view.input(R.id.settingsEmailInput)
        // Password fields start empty and are sent only when filled.
        val currentPasswordInput = view.input(R.id.settingsCurrentPasswordInput)
        val newPasswordInput = view.input(R.id.settingsNewPasswordInput)
        val startInput = view.input(R.id.settingsStartTimeInput)
        val endInput = view.input(R.id.settingsEndTimeInput)
        val breakInput = view.input(R.id.settingsBreakMinutesInput)
        val hoursPreview: TextView = view.findViewById(R.id.settingsHoursPreview)
        emailInput.setText(user.email)
        startInput.setText(user.default_start_time)
        endInput.setText(user.default_end_time)
        breakInput.setText(user.default_break_minutes?.toString())
        // Shows the net hours the defaults would give, or a dash while they are invalid; it runs
        // on every change of the three fields.
        val updatePreview = {
            val hours = netHours(startInput.text, endInput.text, breakInput.text)
            hoursPreview.text = getString(R.string.default_hours_preview, hours?.let(::formatHours) ?: getString(R.string.list_dash))
        }
        listOf(startInput, endInput, breakInput).forEach { it.doAfterTextChanged { updatePreview() } }
        updatePreview()

        showForm(R.string.settings, view) { dialog ->
            val email = emailInput.trimmedText()
            // An empty email is allowed and is sent as null.
            if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                return@showForm toast(R.string.error_invalid_email)
            }
            val start = startInput.trimmedText()
            val end = endInput.trimmedText()
            // Default times are optional, but filling either one requires both to form a valid day
            // with the break.
            if (start.isNotEmpty() || end.isNotEmpty()) {
                timesError(start, end, breakInput.text)?.let { return@showForm toast(it) }
            }
            // The break is always checked and always sent, with blank counting as 0.
            val breakMinutes = breakOf(breakInput.text) ?: return@showForm toast(R.string.error_break_invalid)
            val request = WorkerSettingsUpdateRequest(
                email.ifEmpty { null }, currentPasswordInput.optionalText(),
                newPasswordInput.optionalText(), start.ifEmpty { null }, end.ifEmpty { null }, breakMinutes
            )
            launchApi {
                val response = ApiClient.service.updateMySettings(bearer, request)
                if (response.report(R.string.settings_saved, R.string.error_api_communication)) {
                    // The server's reply becomes the new profile, which refreshes the name, the
                    // panel title and the defaults used by later forms.
                    response.body()?.let(::showProfile)
                    dialog.dismiss()
                }
            }
        }
    }

    private fun showAboutDialog() {
        // Shows the version name and code from the build.
        MaterialAlertDialogBuilder(this).setTitle(R.string.about_app_title)
            .setMessage(getString(R.string.about_app_message, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE))
            .setPositiveButton(R.string.close, null).show()
    }

    private suspend fun checkForUpdate() {
        // Sent without authorization; a missing body skips the prompt.
        val info = ApiClient.service.checkAppUpdate(versionCode = BuildConfig.VERSION_CODE).body() ?: return
        // Prompts only when the server's flag is set and its version code is higher than the
        // installed one.
        if (!info.update_available || info.latest_version_code <= BuildConfig.VERSION_CODE) return
        val message = getString(R.string.update_available_message, info.latest_version_name.orEmpty()) +
            "\n\n" + getString(R.string.update_release_notes_title) + "\n" + info.release_notes.orEmpty()
        // A mandatory update cannot be cancelled by back or outside taps and offers no later
        // button.
        val builder = MaterialAlertDialogBuilder(this).setTitle(R.string.update_available_title)
            .setMessage(message).setCancelable(!info.mandatory)
            .setPositiveButton(R.string.update_now) { _, _ ->
                val url = info.apk_url.orEmpty()
                // A blank download address is reported with a toast; otherwise the address opens
                // in whichever app handles the link.
                if (url.isBlank()) toast(R.string.update_file_missing) else startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        if (!info.mandatory) builder.setNegativeButton(R.string.update_later, null)
        builder.show()
    }

    companion object {
        /**
         * One cache file reused by every recording.
         */
        private const val VOICE_DRAFT_FILE = "journal_voice_draft.m4a"
        /**
         * Uses uuuu rather than yyyy because strict resolving of yyyy needs an era, which would
         * reject every input.
         */
        private val CZ_DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.uuuu").withResolverStyle(ResolverStyle.STRICT)
        /**
         * Server keys paired with label ids. The list order is the dropdown order, and the first
         * entry is the fallback type.
         */
        private val WORK_TYPES = listOf(
            "prace" to R.string.type_prace, "dovolena" to R.string.type_dovolena, "nemoc" to R.string.type_nemoc,
            "lekar" to R.string.type_lekar, "ostatni" to R.string.type_ostatni
        )
    }
}

/**
 * The US locale keeps a dot separator whatever the device language: 7.5 becomes "7.50".
 */
private fun formatHours(hours: Double) = String.format(Locale.US, "%.2f", hours)

/**
 * Wraps a string as a plain-text part for multipart uploads.
 */
private fun String.asTextPart() = toRequestBody("text/plain".toMediaType())

/**
 * Writes the net hours of valid start and end times and break into the hours field, with the shared
 * flag set meanwhile, so the hours watcher keeps the times.
 */
fun recalculateHoursFromTimes(
    suppressHoursAutoUpdate: Ref.BooleanRef,
    startTimeInput: TextInputEditText,
    endTimeInput: TextInputEditText,
    breakInput: TextInputEditText,
    hoursInput: TextInputEditText,
    activity: WorklogsActivity
) {
    // Leaves hours untouched while the times or break are incomplete or invalid, so typing partial
    // times never erases a value.
    val hours = activity.netHours(startTimeInput.text, endTimeInput.text, breakInput.text) ?: return
    // setText notifies HoursInputWatcher synchronously. The flag must therefore be set before and
    // cleared after, or the computed hours would clear both times.
    suppressHoursAutoUpdate.element = true
    hoursInput.setText(formatHours(hours))
    suppressHoursAutoUpdate.element = false
}
