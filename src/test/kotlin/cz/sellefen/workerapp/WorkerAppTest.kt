/*
 * Drives the app's login, worklog, settings, journal, invoice and update screens under Robolectric
 * against WorkerApiStub, a local HTTP server whose seeded accounts, worklogs and journal data the
 * expected texts depend on. Most tests log in through loginAs, which stores a token with
 * SessionManager, then build WorklogsActivity and work its views, popup menu, dialogs and toasts
 * through the extension helpers at the bottom. Replies arrive off the main thread, so every check
 * after a request goes through waitUntil, which idles the main looper between polls. One server
 * lives for the whole JVM and setUp reseeds it before each test, so a test may change its data
 * freely.
 */
package cz.sellefen.workerapp

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import cz.sellefen.workerapp.api.ApiClient
import cz.sellefen.workerapp.model.AppUpdateInfo
import cz.sellefen.workerapp.model.LoginRequest
import cz.sellefen.workerapp.stubs.WorkerApiStub
import java.io.File
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WorkerAppTest {
    /**
     * Same YearMonth.now() the server seeds from, so the day numbers below match its worklogs on
     * the 3rd and 9th and its entries on the 2nd and 4th.
     */
    private val month = YearMonth.now()

    @Before
    fun setUp() = stub.reset()

    private fun Activity.worklogs() = rowTexts(R.id.worklogsRecycler)
    /**
     * Waits for exactly count rows, not at least, so it also proves a deletion.
     */
    private fun Activity.loaded(count: Int) = waitUntil { worklogs().size == count }
    private fun Activity.entries() = rows(R.id.journalEntriesList)
    /**
     * Keeps only the last text line of each draft row, which the journal tests compare with draft
     * transcripts.
     */
    private fun Activity.drafts() = rowTexts(R.id.journalDraftsList).map { it.lines().last() }
    /**
     * Robolectric hands out each started intent once, so a second call sees the next one or null.
     */
    private fun Activity.nextActivity() = shadowOf(this).nextStartedActivity

    /**
     * Sets the text, then fires the Done editor action, which is how the tests make the activity
     * show the typed month.
     */
    private fun Activity.showMonth(value: String) {
        typeInto(R.id.monthInput, value)
        findViewById<TextView>(R.id.monthInput).onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    /**
     * The manager account: the server lowercases its role and looks for manager, which unlocks the
     * journal and invoice routes.
     */
    private fun startManager() = startMain("svoboda", "petr123")

    private fun openJournal() = startManager().apply {
        menu(R.id.menu_section_journal)
        waitUntil { entries().size == 2 }
    }

    @Test
    fun monthShowsOwnWorklogsNewestFirst() = with(startMain()) {
        assertEquals("Jan Novák", text(R.id.userNameText))
        // Only this month's two worklogs arrive; the server filters by the month prefix of
        // work_date, leaving out last month's one on the 20th.
        loaded(2)
        // Newest first puts the 9th before the 3rd, each as dd.MM.yyyy - project.
        val days = listOf(9 to "Hala Modřice", 3 to "Dům Letná").map { (day, project) -> "${cz(month.atDay(day))} - $project" }
        assertEquals(days, worklogs().map { it.lines()[0] })
        showMonth(month.minusMonths(1).toString())
        waitUntil { worklogs().singleOrNull()?.startsWith(cz(month.minusMonths(1).atDay(20))) == true }
        // A thirteenth month cannot be parsed, so the activity answers with the format error
        // toast.
        showMonth("${month.year}-13")
        assertEquals(string(R.string.error_month_format), toastText())
    }

    @Test
    fun rejectedTokenReturnsToLogin() {
        // Touching stub starts the server and sets the base URL property before the activity's
        // first call, since no startMain runs here.
        stub
        // A token the server never issued, so the first authorised call gets 401.
        SessionManager(RuntimeEnvironment.getApplication()).saveToken("expired")
        val activity = Robolectric.buildActivity(WorklogsActivity::class.java).setup().get()
        waitUntil { activity.isFinishing }
        assertNull(token())
        assertEquals(LoginActivity::class.java.name, activity.nextActivity().component?.className)
    }

    @Test
    fun newWorklogKeepsHoursAndTimesInStepAndSaves() = with(startMain()) {
        loaded(2)
        click(R.id.newWorklogButton)
        val first = waitForDialog(R.id.hoursInput)
        with(first) {
            assertEquals(cz(LocalDate.now()) to "Hala Modřice", text(R.id.dateInput) to text(R.id.projectInput))
            typeInto(R.id.startTimeInput, "07:00")
            typeInto(R.id.endTimeInput, "15:30")
            typeInto(R.id.breakMinutesInput, "30")
            // Worked check: 07:00 to 15:30 is 510 minutes, less a 30 minute break is 480, shown as
            // 8.00.
            assertEquals("8.00", text(R.id.hoursInput))
            press(BUTTON_POSITIVE)
        }
        waitForToast(string(R.string.success_worklog_saved))
        click(R.id.newWorklogButton)
        // Makes sure a second dialog exists, so the wait below cannot settle on the dismissed
        // first one.
        waitUntil { latestDialog() !== first }
        with(waitForDialog(R.id.hoursInput)) {
            typeInto(R.id.startTimeInput, "15:00")
            typeInto(R.id.endTimeInput, "07:00")
            press(BUTTON_POSITIVE)
            // An end before the start is refused with a toast and the dialog stays open for the
            // next try.
            assertEquals(string(R.string.error_time_order), toastText())
            typeInto(R.id.hoursInput, "4")
            // Typing hours by hand empties the times, so the two inputs never contradict each
            // other.
            assertEquals("", text(R.id.startTimeInput))
            press(BUTTON_POSITIVE)
        }
        // Two seeded rows plus the two saved today, which falls in the month shown.
        loaded(4)
        assertTrue(worklogs().any { string(R.string.list_hours, "4.00") in it })
    }

    @Test
    fun pendingWorklogIsEdited() = with(startMain()) {
        loaded(2)
        // Row 1 is the pending worklog from the 3rd; the positive button of its action dialog
        // opens the editor.
        rows(R.id.worklogsRecycler)[1].performClick()
        latestDialog().press(BUTTON_POSITIVE)
        with(waitForDialog(R.id.hoursInput)) {
            assertEquals("07:00", text(R.id.startTimeInput))
            typeInto(R.id.hoursInput, "6.5")
            press(BUTTON_POSITIVE)
        }
        // The server replaces the pending worklog in place, so row 1 now shows 6.50.
        waitUntil { string(R.string.list_hours, "6.50") in worklogs()[1] }
    }

    @Test
    fun pendingWorklogIsDeletedAfterConfirmationAndApprovedOneOffersNothing() = with(startMain()) {
        loaded(2)
        // Row 0 is the approved worklog from the 9th, which opens no dialog at all.
        rows(R.id.worklogsRecycler)[0].performClick()
        assertNull(ShadowDialog.getLatestDialog())
        rows(R.id.worklogsRecycler)[1].performClick()
        // On the pending row the negative button asks for deletion, which first shows a
        // confirmation.
        latestDialog().press(BUTTON_NEGATIVE)
        assertEquals(string(R.string.delete_dialog_message), latestDialog().message())
        latestDialog().press(BUTTON_POSITIVE)
        loaded(1)
    }

    @Test
    fun settingsAreCheckedSavedAndShownAgain() = with(startMain()) {
        menu(R.id.menu_settings)
        with(latestDialog()) {
            assertEquals("novak@example.cz", text(R.id.settingsEmailInput))
            // Worked check: the seeded start 06:30 to 16:00 is 570 minutes, less the seeded 30
            // minute break is 540, so the preview reads 9.00.
            typeInto(R.id.settingsEndTimeInput, "16:00")
            assertEquals(string(R.string.default_hours_preview, "9.00"), text(R.id.settingsHoursPreview))
            typeInto(R.id.settingsNewPasswordInput, "nove")
            typeInto(R.id.settingsCurrentPasswordInput, "spatne")
            // With a new password given, the server demands the right current one, and its error
            // text reaches the user as a toast.
            press(BUTTON_POSITIVE)
            waitForToast("Chybné současné heslo.")
            typeInto(R.id.settingsCurrentPasswordInput, "jan123")
            typeInto(R.id.settingsEmailInput, "jan@example.cz")
            press(BUTTON_POSITIVE)
        }
        waitForToast(string(R.string.settings_saved))
        menu(R.id.menu_settings)
        // Reopening shows the new email and end time together, so both were saved and read back.
        assertEquals("jan@example.cz 16:00", latestDialog().run { text(R.id.settingsEmailInput) + " " + text(R.id.settingsEndTimeInput) })
    }

    @Test
    fun logoutClearsTheSession() = with(startMain()) {
        menu(R.id.menu_logout)
        assertNull(token())
        assertEquals(LoginActivity::class.java.name, nextActivity().component?.className)
    }

    @Test
    fun aboutShowsTheVersion() {
        startMain().menu(R.id.menu_about_app)
        assertTrue(latestDialog().message().contains("1.3.0 (13)"))
    }

    @Test
    fun ukrainianFlagSwitchesTheLanguage() {
        // Logs in directly because the test needs the controller to recreate the activity.
        loginAs("novak", "jan123")
        val controller = Robolectric.buildActivity(WorklogsActivity::class.java).setup()
        val ukFlag = controller.get().findViewById<View>(R.id.topControls).touchables.single { it.contentDescription == string(R.string.lang_uk) }
        ukFlag.performClick()
        assertEquals(AppLanguageManager.UK, AppLanguageManager.currentLanguage())
        assertFalse(ukFlag.isEnabled)
        // Robolectric picks resources by its own qualifiers, so the test switches them to
        // Ukrainian before recreating.
        RuntimeEnvironment.setQualifiers("+uk")
        controller.recreate()
        waitUntil { controller.get().text(R.id.panelTitle) == "Панель працівника" }
        // Puts the app back to Czech so later tests in this JVM match the strings they expect.
        AppLanguageManager.applyLanguage(AppLanguageManager.CS)
    }

    @Test
    fun onlyANewerBuildIsOfferedAndAMandatoryOneCannotWait() {
        // After reset the server's latest build has code 13 and it reports an update only for a
        // code above the one the app sends, so no dialog appears.
        startMain().loaded(2)
        assertNull(ShadowDialog.getLatestDialog())
        val url = "https://updates.example/worker-1.4.0.apk"
        // Code 14 is higher, so the next start gets update_available true.
        stub.latestBuild = AppUpdateInfo(false, 14, "1.4.0", true, url, "Opravy chyb")
        val activity = startMain()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        with(latestDialog()) {
            assertTrue(message().contains("Opravy chyb"))
            // The negative button is hidden, so this update cannot be postponed.
            assertEquals(View.GONE, getButton(BUTTON_NEGATIVE).visibility)
            press(BUTTON_POSITIVE)
        }
        val intent = activity.nextActivity()
        assertEquals(Intent.ACTION_VIEW to url, intent.action to intent.dataString)
    }

    @Test
    fun managerSwitchesSectionsAndWorkerHasNone() {
        with(startManager()) {
            assertEquals(string(R.string.manager_panel), text(R.id.panelTitle))
            val cards = listOf(R.id.worklogsRecycler, R.id.managerJournalSectionCard, R.id.managerInvoiceSectionCard)
            // Pairs each menu item with the card list rotated by one: journal to the journal card,
            // invoice to the invoice card, worklogs back to the worklogs list.
            for ((item, card) in listOf(R.id.menu_section_journal, R.id.menu_section_invoice, R.id.menu_section_worklogs).zip(cards.drop(1) + cards[0])) {
                menu(item)
                assertEquals(listOf(card), cards.filter { visible(it) })
            }
        }
        with(startMain()) {
            assertEquals(string(R.string.worker_panel), text(R.id.panelTitle))
            // A worker's popup has no journal item, so menu returns false.
            assertFalse(menu(R.id.menu_section_journal))
        }
    }

    @Test
    fun overviewListsOpenDraftsAndEntriesThatOpenTheirPreview() = with(openJournal()) {
        // Of the two seeded drafts only the one without a status is listed; the accepted one is
        // left out.
        assertEquals(listOf("Dovoz armatury"), drafts())
        val entry = rowTexts(R.id.journalEntriesList)[0]
        // The server sorts entries by date descending, so the 4th precedes the 2nd.
        assertTrue(entry.startsWith("${cz(month.atDay(4))} - Dům Letná\n"))
        // Workers are joined by comma, a worker without a name shown by username.
        assertTrue(entry.contains(string(R.string.journal_item_workers, "Jan Novák, svoboda")))
        entries()[0].performClick()
        assertTrue(latestDialog().message().contains("Slunečno"))
    }

    @Test
    fun entryIsEditedFromItsPreviewUnlessLimited() = with(openJournal()) {
        // Entry 1 is limited, so its preview says so and editing is refused in the app with a
        // toast.
        entries()[1].performClick()
        assertTrue(latestDialog().message().contains(string(R.string.journal_item_limited)))
        latestDialog().press(BUTTON_POSITIVE)
        assertEquals(string(R.string.journal_edit_unavailable), toastText())
        entries()[0].performClick()
        latestDialog().press(BUTTON_POSITIVE)
        with(waitForDialog(R.id.journalEditDescriptionInput)) {
            // A blank description is refused before anything is sent.
            typeInto(R.id.journalEditDescriptionInput, " ")
            press(BUTTON_POSITIVE)
            assertEquals(string(R.string.error_journal_description_required), toastText())
            typeInto(R.id.journalEditDescriptionInput, "Betonáž stropu 3. NP")
            press(BUTTON_POSITIVE)
        }
        waitUntil { rowTexts(R.id.journalEntriesList)[0].contains("3. NP") }
    }

    @Test
    fun voiceDraftsAreRecordedOrTypedAndThenListed() = with(openJournal()) {
        // Granting the permission up front lets recording start without a prompt.
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val audio = "ftypM4A".toByteArray()
        click(R.id.journalVoiceDraftQuickButton)
        with(latestDialog()) {
            press(BUTTON_POSITIVE)
            assertEquals(string(R.string.error_journal_input_required), toastText())
            click(R.id.journalRecordStartButton)
            waitUntil { text(R.id.journalRecordStatusText) == string(R.string.journal_record_status_recording) }
            // The test writes the file the app records into, so the upload carries bytes it can
            // compare.
            File(cacheDir, "journal_voice_draft.m4a").writeBytes(audio)
            click(R.id.journalRecordStopButton)
            assertEquals(string(R.string.journal_record_status_ready), text(R.id.journalRecordStatusText))
            typeInto(R.id.journalTranscriptInput, "Nahraný diktát")
            // Project id 1 becomes the parsed payload the server keeps as text.
            typeInto(R.id.journalProjectIdInput, "1")
            press(BUTTON_POSITIVE)
        }
        waitForToast(string(R.string.success_journal_voice_draft_saved))
        assertArrayEquals(audio, stub.draftAudio.values.single())
        assertEquals("""{"project_id":1}""", stub.draftPayloads.values.single())
        click(R.id.journalVoiceDraftQuickButton)
        with(latestDialog()) {
            // A typed transcript alone goes without audio, so draftAudio keeps its single entry.
            typeInto(R.id.journalTranscriptInput, "Psaný záznam")
            press(BUTTON_POSITIVE)
        }
        waitUntil { drafts().size == 3 }
        assertEquals(setOf("Dovoz armatury", "Nahraný diktát", "Psaný záznam"), drafts().toSet())
    }

    @Test
    fun recordingWithoutPermissionIsRefused() = with(openJournal()) {
        click(R.id.journalVoiceDraftQuickButton)
        latestDialog().click(R.id.journalRecordStartButton)
        val request = shadowOf(this).lastRequestedPermission
        // Robolectric only records the request, so the test delivers the denial itself.
        onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        waitForToast(string(R.string.error_audio_permission_required))
    }

    @Test
    fun pickedInvoiceReachesTheServerWholeAndACancelledPickSendsNothing() = with(startManager()) {
        menu(R.id.menu_section_invoice)
        val file = File(cacheDir, "faktura.pdf").apply { writeBytes("%PDF-1.4 faktura".toByteArray()) }
        // The cancelled pick comes first; the server keeps every invoice it receives, so the
        // single one below proves the cancel sent nothing.
        for (result in listOf(Activity.RESULT_CANCELED, Activity.RESULT_OK)) {
            click(R.id.invoiceCaptureQuickButton)
            shadowOf(this).run { receiveResult(nextStartedActivityForResult.intent, result, Intent().setData(Uri.fromFile(file))) }
        }
        // The written text is 16 bytes, counted by the server.
        waitForToast("Faktura 1 přijata (16 B).")
        val invoice = stub.invoices.single()
        assertArrayEquals(file.readBytes(), invoice["invoice_file"])
        // Besides the file, the form carries source type pdf and page count 1.
        assertEquals("pdf 1", "${invoice["source_type"]!!.decodeToString()} ${invoice["page_count"]!!.decodeToString()}")
    }

    /**
     * A fresh LoginActivity per call, so each attempt starts with empty inputs and no error text.
     */
    private fun login(username: String, password: String) = Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply {
        typeInto(R.id.usernameInput, username)
        typeInto(R.id.passwordInput, password)
        click(R.id.loginButton)
    }

    private fun errorAfterLogin(username: String, password: String) = with(login(username, password)) {
        waitUntil { text(R.id.errorText).isNotEmpty() }
        text(R.id.errorText)
    }

    @Test
    fun workerLogsInAndAStoredTokenSkipsTheForm() {
        val activity = login("novak", "jan123")
        waitUntil { activity.isFinishing }
        assertEquals(WorklogsActivity::class.java.name, activity.nextActivity().component?.className)
        assertFalse(token().isNullOrBlank())
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With a token stored, the login screen finishes itself during setup and opens the
        // worklogs screen.
        assertTrue(again.isFinishing)
        assertEquals(WorklogsActivity::class.java.name, again.nextActivity().component?.className)
    }

    @Test
    fun refusedLoginsSayWhyAndStoreNoToken() {
        assertEquals(string(R.string.error_fill_credentials), errorAfterLogin("novak", " "))
        // The server accepts this accountant login, but the app refuses accounts that are not
        // workers.
        assertEquals(string(R.string.error_worker_only), errorAfterLogin("ucetni", "eva123"))
        // Each wrong password raises the server's count for this username, reaching three.
        repeat(3) { assertEquals(string(R.string.error_invalid_login), errorAfterLogin("svoboda", "wrong")) }
        // The fourth try is refused as locked even with the right password, showing the server's
        // own message.
        assertEquals("Účet je zablokován.", errorAfterLogin("svoboda", "petr123"))
        assertNull(token())
    }
}

/** One stand-in a test JVM, since ApiClient reads worker.api.base.url once. */
private val stub: WorkerApiStub by lazy { WorkerApiStub().also { System.setProperty("worker.api.base.url", it.start()) } }

/** Idles the main looper until the condition holds, for at most five seconds. */
private fun waitUntil(condition: () -> Boolean) {
    // Polls every 10 ms; sleeping lets network threads progress and idling runs what they posted
    // to the main thread.
    val deadline = System.currentTimeMillis() + 5000
    while (!condition()) {
        if (System.currentTimeMillis() > deadline) fail("condition not met in time")
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

private fun toastText(): String? = ShadowToast.getTextOfLatestToast()?.toString()

private fun waitForToast(text: String) = waitUntil { toastText() == text }

private fun string(id: Int, vararg args: Any): String = RuntimeEnvironment.getApplication().getString(id, *args)

/**
 * The dd.MM.yyyy form the lists show, day first.
 */
private fun cz(date: LocalDate): String = date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))

private fun token() = SessionManager(RuntimeEnvironment.getApplication()).token()

/** Logs in through ApiService and stores the token, as LoginActivity does. */
private fun loginAs(username: String, password: String) {
    // Touching stub first starts the server and sets its URL before ApiClient.service is used; the
    // double bang makes a refused login fail the test here.
    val token = runBlocking { stub; ApiClient.service.login(LoginRequest(username, password)).body()!!.token!! }
    SessionManager(RuntimeEnvironment.getApplication()).saveToken(token)
}

private fun startMain(username: String = "novak", password: String = "jan123"): WorklogsActivity {
    loginAs(username, password)
    val activity = Robolectric.buildActivity(WorklogsActivity::class.java).setup().get()
    // A filled panel title marks that the profile has loaded, so tests start from a ready screen.
    waitUntil { activity.text(R.id.panelTitle).isNotEmpty() }
    return activity
}

private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()
private fun Activity.typeInto(id: Int, text: String) = findViewById<TextView>(id).setText(text)
private fun Dialog.typeInto(id: Int, text: String) = findViewById<TextView>(id).setText(text)
private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
private fun Dialog.click(id: Int) = findViewById<View>(id)!!.performClick()
private fun Activity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

/** Opens the top menu and picks the item; false when the menu lacks it. */
private fun Activity.menu(itemId: Int): Boolean {
    click(R.id.topMenuButton)
    val popup = ShadowPopupMenu.getLatestPopupMenu()
    val item = popup.menu.findItem(itemId) ?: return false
    // Calls the popup's click listener directly and returns whatever it answers.
    return shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
}

private fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

/** Waits for a shown dialog that holds the view. */
private fun waitForDialog(viewId: Int): AlertDialog {
    waitUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.run { isShowing && findViewById<View>(viewId) != null } == true }
    return latestDialog()
}

/**
 * AlertDialog shows its message in the platform view android.R.id.message.
 */
private fun Dialog.message(): String = text(android.R.id.message)

private fun AlertDialog.press(which: Int) {
    getButton(which).performClick()
    // Idles the main looper so work the click posts has run before the next check.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Every text inside a view, one line each. */
private fun View.allText(): String =
    if (this is ViewGroup) (0 until childCount).joinToString("\n") { getChildAt(it).allText() } else (this as? TextView)?.text?.toString().orEmpty()

private fun Activity.rows(listId: Int): List<View> {
    val list = findViewById<ViewGroup>(listId)
    if (list is RecyclerView) {
        // Measuring and laying out makes the RecyclerView bind its rows now, on an area 4000
        // pixels tall, enough for the test lists; other lists are read as they are.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
    }
    return (0 until list.childCount).map { list.getChildAt(it) }
}

private fun Activity.rowTexts(listId: Int) = rows(listId).map { it.allText() }
