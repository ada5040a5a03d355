/*
 * Declares the server's HTTP endpoints as suspend functions, and ApiClient builds the
 * implementation with Gson. Each token is sent unchanged as the Authorization header, so callers
 * pass the whole header value. Results come back as Response, so callers check the status code and
 * body themselves.
 */
package cz.sellefen.workerapp.api

import cz.sellefen.workerapp.model.AppUpdateInfo
import cz.sellefen.workerapp.model.JournalEntry
import cz.sellefen.workerapp.model.JournalEntryUpdateRequest
import cz.sellefen.workerapp.model.JournalVoiceDraft
import cz.sellefen.workerapp.model.JournalVoiceDraftCreateRequest
import cz.sellefen.workerapp.model.LoginRequest
import cz.sellefen.workerapp.model.LoginResponse
import cz.sellefen.workerapp.model.Project
import cz.sellefen.workerapp.model.UserProfile
import cz.sellefen.workerapp.model.WorkerSettingsUpdateRequest
import cz.sellefen.workerapp.model.Worklog
import cz.sellefen.workerapp.model.WorklogCreateRequest
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    /**
     * No Authorization header here; checkAppUpdate is the only other call without one.
     */
    @POST("login")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    @GET("me")
    suspend fun me(@Header("Authorization") token: String): Response<UserProfile>

    /**
     * The server answers with the updated profile.
     */
    @PUT("me/settings")
    suspend fun updateMySettings(
        @Header("Authorization") token: String,
        @Body request: WorkerSettingsUpdateRequest
    ): Response<UserProfile>

    /**
     * Sends active_only=1 unless the caller passes another integer.
     */
    @GET("projects")
    suspend fun projects(
        @Header("Authorization") token: String,
        @Query("active_only") activeOnly: Int = 1
    ): Response<List<Project>>

    /**
     * month has no default and comes after a defaulted parameter, so a caller who skips ownOnly
     * must pass month by name.
     */
    @GET("worklogs")
    suspend fun myWorklogs(
        @Header("Authorization") token: String,
        @Query("own_only") ownOnly: Int = 1,
        @Query("month") month: String
    ): Response<List<Worklog>>

    /**
     * limit defaults to 100, and the same holds for the voice drafts below.
     */
    @GET("journal")
    suspend fun journalEntries(
        @Header("Authorization") token: String,
        @Query("limit") limit: Int = 100
    ): Response<List<JournalEntry>>

    @GET("journal/voice-drafts")
    suspend fun journalVoiceDrafts(
        @Header("Authorization") token: String,
        @Query("limit") limit: Int = 100
    ): Response<List<JournalVoiceDraft>>

    /**
     * The audio part takes its name and file name from the MultipartBody.Part itself, while the
     * two text parts are named here. The caller must turn the parsed payload into text before
     * sending it.
     */
    @Multipart
    @POST("journal/voice-drafts/upload")
    suspend fun uploadJournalVoiceDraft(
        @Header("Authorization") token: String,
        @Part audio: MultipartBody.Part,
        @Part("transcript_text") transcriptText: RequestBody,
        @Part("parsed_payload_json") parsedPayloadJson: RequestBody
    ): Response<Map<String, Any>>

    /**
     * With Gson, numbers in an untyped Map result come back as Double, so an id of 42 reads as
     * 42.0.
     */
    @POST("journal/voice-drafts")
    suspend fun createJournalVoiceDraft(
        @Header("Authorization") token: String,
        @Body request: JournalVoiceDraftCreateRequest
    ): Response<Map<String, Any>>

    /**
     * The id fills the path, so id 7 is sent to journal/7.
     */
    @PUT("journal/{id}")
    suspend fun updateJournalEntry(
        @Header("Authorization") token: String,
        @Path("id") id: Int,
        @Body request: JournalEntryUpdateRequest
    ): Response<Map<String, Any>>

    /**
     * Creating and editing send the same request type.
     */
    @POST("worklogs")
    suspend fun createWorklog(
        @Header("Authorization") token: String,
        @Body request: WorklogCreateRequest
    ): Response<Map<String, Any>>

    @DELETE("worklogs/{id}")
    suspend fun deleteWorklog(
        @Header("Authorization") token: String,
        @Path("id") id: Int
    ): Response<Map<String, Any>>

    /**
     * Editing uses the path worklogs/edit/{id}, not the delete path worklogs/{id}.
     */
    @PUT("worklogs/edit/{id}")
    suspend fun editWorklog(
        @Header("Authorization") token: String,
        @Path("id") id: Int,
        @Body request: WorklogCreateRequest
    ): Response<Map<String, Any>>

    /**
     * versionCode is required and follows a defaulted platform, so callers who skip platform must
     * pass versionCode by name.
     */
    @GET("mobile-app/update")
    suspend fun checkAppUpdate(
        @Query("platform") platform: String = "android",
        @Query("versionCode") versionCode: Int
    ): Response<AppUpdateInfo>

    /**
     * Both text fields go as RequestBody parts, so the caller turns the page count into a text
     * body.
     */
    @Multipart
    @POST("invoices/mobile-capture")
    suspend fun mobileCaptureInvoice(
        @Header("Authorization") token: String,
        @Part invoiceFile: MultipartBody.Part,
        @Part("source_type") sourceType: RequestBody,
        @Part("page_count") pageCount: RequestBody
    ): Response<Map<String, Any>>
}
