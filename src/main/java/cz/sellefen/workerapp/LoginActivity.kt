/*
 * Signs a worker in and opens WorklogsActivity. onCreate skips the form entirely when a token is
 * already stored. Otherwise login checks the inputs and calls the login endpoint. It then calls me
 * with the new bearer token to check the role, and saves the token only after that check passes.
 * The login button stays disabled while the coroutine runs and is re-enabled in finally on every
 * path.
 */
package cz.sellefen.workerapp

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import cz.sellefen.workerapp.api.ApiClient
import cz.sellefen.workerapp.model.LoginRequest
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException
import java.io.IOException
import java.util.Locale

class LoginActivity : AppCompatActivity() {
    private lateinit var sessionManager: SessionManager
    private lateinit var usernameInput: TextInputEditText
    private lateinit var passwordInput: TextInputEditText
    private lateinit var loginButton: MaterialButton
    private lateinit var errorText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        sessionManager = SessionManager(this)

        usernameInput = findViewById(R.id.usernameInput)
        passwordInput = findViewById(R.id.passwordInput)
        loginButton = findViewById(R.id.loginButton)
        errorText = findViewById(R.id.errorText)

        // A stored non-blank token is treated as an existing session. Calling finish removes this
        // screen from the back stack.
        val token = sessionManager.token()
        if (!token.isNullOrBlank()) {
            startActivity(Intent(this, WorklogsActivity::class.java))
            finish()
            return
        }

        loginButton.setOnClickListener {
            login()
        }
    }

    private fun login() {
        // Null text becomes an empty string. The password is trimmed as well, so surrounding
        // spaces never reach the server.
        val username = usernameInput.text?.toString()?.trim().orEmpty()
        val password = passwordInput.text?.toString()?.trim().orEmpty()

        if (username.isBlank() || password.isBlank()) {
            showError(getString(R.string.error_fill_credentials))
            return
        }

        errorText.visibility = View.GONE
        // Disabling the button blocks a second request while one is in flight. The finally block
        // re-enables it, including after each return@launch.
        loginButton.isEnabled = false

        lifecycleScope.launch {
            try {
                val api = ApiClient.service
                val loginResponse = api.login(LoginRequest(username = username, password = password))

                if (!loginResponse.isSuccessful) {
                    if (loginResponse.code() == 429) {
                        // On a 429 response, the JSON "error" text from the server is preferred. A
                        // missing body or unparsable JSON yields an empty string through
                        // runCatching and orEmpty, which falls back to the locked message.
                        val message = runCatching {
                            loginResponse.errorBody()?.string()?.let { body ->
                                JSONObject(body).optString("error")
                            }
                        }.getOrNull().orEmpty()
                        showError(if (message.isNotBlank()) message else getString(R.string.error_login_locked))
                    } else {
                        showError(getString(R.string.error_invalid_login))
                    }
                    return@launch
                }

                // A successful response without a usable token is reported like bad credentials.
                val newToken = loginResponse.body()?.token
                if (newToken.isNullOrBlank()) {
                    showError(getString(R.string.error_invalid_login))
                    return@launch
                }

                // The success of this call is not checked, so a failed response gives a null body
                // and an empty role, which is rejected below.
                val meResponse = api.me("Bearer $newToken")
                val role = meResponse.body()?.role.orEmpty()
                // For example, "Worker, Admin" becomes ["worker", "admin"] and passes, while
                // "admin" alone fails.
                val roleTokens = role.lowercase(Locale.ROOT).split(",").map { it.trim() }.filter { it.isNotBlank() }
                val allowed = roleTokens.contains("worker") || roleTokens.contains("manager")
                if (!allowed) {
                    showError(getString(R.string.error_worker_only))
                    return@launch
                }

                // The token is persisted only after the role check, so a rejected user leaves no
                // stored session.
                sessionManager.saveToken(newToken)
                startActivity(Intent(this@LoginActivity, WorklogsActivity::class.java))
                finish()
            } catch (error: IOException) {
                showError(getString(R.string.error_server_unavailable))
            } catch (error: HttpException) {
                showError(getString(R.string.error_api_communication))
            } catch (error: Exception) {
                showError(getString(R.string.error_login_failed))
            } finally {
                loginButton.isEnabled = true
            }
        }
    }

    private fun showError(message: String) {
        errorText.text = message
        errorText.visibility = View.VISIBLE
    }
}
