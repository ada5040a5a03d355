package cz.sellefen.workerapp.api

import cz.sellefen.workerapp.BuildConfig
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * BASIC logs only the request line and the response code and size. Headers such as
     * Authorization and the bodies are not logged.
     */
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    /**
     * callTimeout bounds the whole call, so it ends at 150 s even when each phase stays within its
     * own limit.
     */
    private val httpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .callTimeout(150, TimeUnit.SECONDS)
        .build()

    /**
     * Retrofit requires the base URL to end in '/'. The relative paths in ApiService are appended
     * after it. The system property worker.api.base.url overrides the build's URL.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("worker.api.base.url") ?: BuildConfig.API_BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .client(httpClient)
        .build()

    val service: ApiService = retrofit.create(ApiService::class.java)
}
