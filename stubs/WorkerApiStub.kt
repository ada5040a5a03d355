/*
 * STAND-IN for the worker API back end, for the tests only, never the real service: an in-memory
 * HTTP server (okhttp's MockWebServer) on 127.0.0.1 answering every ApiService call over seeded data.
 */
package cz.sellefen.workerapp.stubs

import com.google.gson.Gson
import com.google.gson.JsonParser
import cz.sellefen.workerapp.model.*
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.util.UUID

class WorkerApiStub : Dispatcher() {
    class Account(var profile: UserProfile, var password: String, val worklogs: MutableList<Worklog> = mutableListOf())

    private val gson = Gson()
    private val server = MockWebServer()
    private val accounts = mutableListOf<Account>()
    private val tokens = mutableMapOf<String, Account>()
    private val failedLogins = mutableMapOf<String, Int>()
    private val projects = listOf(Project(1, "Dům Letná"), Project(2, "Hala Modřice"), Project(3, "Sklad Kolín"))
    private val entries = mutableListOf<JournalEntry>()
    private val drafts = mutableListOf<JournalVoiceDraft>()
    val draftAudio = mutableMapOf<Int, ByteArray>()
    val draftPayloads = mutableMapOf<Int, String>()
    val invoices = mutableListOf<Map<String, ByteArray>>()
    private var nextId = 100

    /** Starts on an ephemeral port of 127.0.0.1; answers the base URL. */
    fun start(): String {
        reset()
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return server.url("/api/").toString()
    }

    /** The latest build, which the update check offers to older versions. */
    @Volatile
    var latestBuild = AppUpdateInfo()

    /** Seeds the data again; this month's worklogs are on its 3rd and 9th. */
    @Synchronized
    fun reset() {
        listOf(accounts, entries, drafts, invoices).forEach { it.clear() }
        listOf(tokens, failedLogins, draftAudio, draftPayloads).forEach { it.clear() }
        latestBuild = AppUpdateInfo(latest_version_code = 13, latest_version_name = "1.3.0")
        val month = YearMonth.now()
        accounts += Account(
            UserProfile(1, "novak", "worker", first_name = "Jan", last_name = "Novák", email = "novak@example.cz",
                default_start_time = "06:30", default_end_time = "15:00", default_break_minutes = 30),
            "jan123",
            mutableListOf(
                Worklog(1, 1, projects[0].name, "${month.atDay(3)}", 8.0, "07:00", "15:30", 30, "prace", status = "pending"),
                Worklog(2, 2, projects[1].name, "${month.atDay(9)}", 6.5, work_type = "prace", status = "approved"),
                Worklog(3, 1, projects[0].name, "${month.minusMonths(1).atDay(20)}", 7.0, work_type = "nemoc", status = "approved")
            )
        )
        accounts += Account(UserProfile(2, "svoboda", "Manager, worker", first_name = "Petr", last_name = "Svoboda"), "petr123")
        accounts += Account(UserProfile(3, "ucetni", "accountant"), "eva123")
        val workers = listOf(JournalWorker(1, "Jan Novák", "novak"), JournalWorker(2, null, "svoboda"))
        entries += JournalEntry(1, "${month.atDay(4)}", "Betonáž stropu", "Beton v 9:00", "Slunečno", "manual", false,
            JournalProject(1, projects[0].name), workers)
        entries += JournalEntry(2, "${month.atDay(2)}", "Montáž ocelí", null, "Oblačno", "manual", true,
            JournalProject(2, projects[1].name), workers.take(1))
        drafts += JournalVoiceDraft(1, "voice/1.m4a", "Zabetonovat sloupy", "accepted", "${month.atDay(1)}T08:00:00")
        drafts += JournalVoiceDraft(2, null, "Dovoz armatury", null, "${month.atDay(5)}T16:30:00")
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val route = "${request.method} ${url.encodedPath.removePrefix("/api/")}"
        val id = route.substringAfterLast('/').toIntOrNull()
        val limit = url.queryParameter("limit")?.toIntOrNull() ?: 100
        if (route == "POST login") return login(body(request))
        if (route == "GET mobile-app/update") {
            val versionCode = url.queryParameter("versionCode")?.toIntOrNull() ?: 0
            return json(latestBuild.copy(update_available = latestBuild.latest_version_code > versionCode))
        }
        val account = tokens[request.getHeader("Authorization")?.removePrefix("Bearer ")] ?: return error(401, "Přihlaste se.")
        val own = account.worklogs.firstOrNull { it.id == id && it.status == "pending" }
        return when {
            route == "GET me" -> json(account.profile)
            route == "PUT me/settings" -> updateSettings(account, body(request))
            route == "GET projects" -> json(if (url.queryParameter("active_only") == "0") projects else projects.take(2))
            route == "GET worklogs" -> json(account.worklogs.filter { it.work_date.startsWith(url.queryParameter("month")!!) })
            route == "POST worklogs" -> saveWorklog(account, null, body(request))
            route.startsWith("PUT worklogs/edit/") -> own?.let { saveWorklog(account, it, body(request)) } ?: error(403, "Nelze upravit.")
            route.startsWith("DELETE worklogs/") -> own?.let { account.worklogs.remove(it); json(mapOf("id" to id)) } ?: error(403, "Nelze smazat.")
            !account.profile.role.lowercase().contains("manager") -> error(403, "Jen pro vedoucí.")
            route == "GET journal" -> json(entries.sortedByDescending { it.entry_date }.take(limit))
            route == "GET journal/voice-drafts" -> json(drafts.sortedByDescending { it.created_at }.take(limit))
            route.startsWith("PUT journal/") -> updateEntry(entries.indexOfFirst { it.id == id }, body(request))
            route == "POST journal/voice-drafts" -> body<JournalVoiceDraftCreateRequest>(request).let {
                if (it.transcript_text.isBlank()) error(400, "Chybí přepis.") else addDraft(it.transcript_text, null, gson.toJson(it.parsed_payload))
            }
            route == "POST journal/voice-drafts/upload" -> {
                val parts = parts(request)
                val audio = parts["audio"]
                val payload = parts["parsed_payload_json"]?.decodeToString().orEmpty()
                if (audio == null || audio.isEmpty() || runCatching { JsonParser.parseString(payload).asJsonObject }.isFailure) error(400, "Neplatná nahrávka.")
                else addDraft(parts["transcript_text"]?.decodeToString().orEmpty(), audio, payload)
            }
            route == "POST invoices/mobile-capture" -> {
                val parts = parts(request)
                val file = parts["invoice_file"]
                if (file == null || file.isEmpty()) return error(400, "Chybí soubor.")
                invoices += parts
                json(mapOf("id" to invoices.size, "size" to file.size, "message" to "Faktura ${invoices.size} přijata (${file.size} B)."))
            }
            else -> error(404, "Neznámá cesta.")
        }
    }

    /** A username is locked after three wrong passwords. */
    private fun login(credentials: LoginRequest): MockResponse {
        if ((failedLogins[credentials.username] ?: 0) >= 3) return error(429, "Účet je zablokován.")
        val account = accounts.firstOrNull { it.profile.username == credentials.username && it.password == credentials.password }
            ?: return failedLogins.merge(credentials.username, 1, Int::plus).let { error(401, "Chybné údaje.") }
        failedLogins.remove(credentials.username)
        val token = UUID.randomUUID().toString()
        tokens[token] = account
        return json(LoginResponse(token))
    }

    private fun updateSettings(account: Account, request: WorkerSettingsUpdateRequest): MockResponse {
        if (request.email?.matches(Regex("[^@\\s]+@[^@\\s]+\\.\\w+")) == false) return error(400, "Neplatný e-mail.")
        if (request.new_password != null && request.current_password != account.password) return error(400, "Chybné současné heslo.")
        request.new_password?.let { account.password = it }
        account.profile = account.profile.copy(
            email = request.email, default_start_time = request.default_start_time,
            default_end_time = request.default_end_time, default_break_minutes = request.default_break_minutes
        )
        return json(account.profile)
    }

    private fun saveWorklog(account: Account, existing: Worklog?, request: WorklogCreateRequest): MockResponse {
        val project = projects.take(2).firstOrNull { it.id == request.project_id }
        if (!isDate(request.work_date) || request.hours !in 0.01..24.0 || (request.work_type == "prace" && project == null)) {
            return error(400, "Neplatný výkaz.")
        }
        val worklog = Worklog(
            existing?.id ?: nextId++, project?.id, project?.name, request.work_date, request.hours, request.start_time,
            request.end_time, request.break_minutes, request.work_type, request.note, request.print_description, "pending"
        )
        if (existing != null) account.worklogs[account.worklogs.indexOf(existing)] = worklog else account.worklogs += worklog
        return json(mapOf("id" to worklog.id), if (existing == null) 201 else 200)
    }

    private fun updateEntry(index: Int, request: JournalEntryUpdateRequest): MockResponse {
        val project = projects.firstOrNull { it.id == request.project_id }
        val workers = entries.getOrNull(index)?.workers.orEmpty().filter { it.id in request.worker_ids }
        if (index < 0 || entries[index].limited_view == true) return error(403, "Záznam nelze upravit.")
        if (!isDate(request.entry_date) || project == null || request.description.isBlank() || workers.isEmpty()) {
            return error(400, "Neplatný záznam.")
        }
        entries[index] = entries[index].copy(
            entry_date = request.entry_date, description = request.description, note = request.note,
            weather = request.weather, project = JournalProject(project.id, project.name), workers = workers
        )
        return json(mapOf("id" to entries[index].id))
    }

    private fun addDraft(transcript: String, audio: ByteArray?, payload: String): MockResponse {
        val id = nextId++
        drafts += JournalVoiceDraft(id, audio?.let { "voice/$id.m4a" }, transcript, "new", LocalDateTime.now().withNano(0).toString())
        audio?.let { draftAudio[id] = it }
        draftPayloads[id] = payload
        return json(mapOf("id" to id, "status" to "new"), 201)
    }

    private fun isDate(text: String?) = runCatching { LocalDate.parse(text) }.isSuccess

    private inline fun <reified T> body(request: RecordedRequest): T = gson.fromJson(request.body.readUtf8(), T::class.java)

    /** The multipart form's parts by name. */
    private fun parts(request: RecordedRequest): Map<String, ByteArray> {
        val parts = mutableMapOf<String, ByteArray>()
        MultipartReader(request.body, request.getHeader("Content-Type")!!.substringAfter("boundary=")).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val name = Regex("; name=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1)
                parts[name.orEmpty()] = part.body.readByteArray()
            }
        }
        return parts
    }

    private fun json(body: Any?, code: Int = 200) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    private fun error(code: Int, message: String) = json(mapOf("error" to message), code)
}
