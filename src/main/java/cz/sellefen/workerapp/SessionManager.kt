/*
 * Keeps one login token in the private "worker_session" preferences: saveToken overwrites it,
 * token() returns it or null when absent, and clear removes only that key.
 */
package cz.sellefen.workerapp

import android.content.Context
import android.content.SharedPreferences

class SessionManager(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("worker_session", Context.MODE_PRIVATE)

    fun saveToken(token: String) {
        // apply writes to disk asynchronously, but a token() call made right afterwards already
        // sees the new value.
        prefs.edit().putString(KEY_TOKEN, token).apply()
    }

    fun token(): String? = prefs.getString(KEY_TOKEN, null)

    fun clear() {
        prefs.edit().remove(KEY_TOKEN).apply()
    }

    companion object {
        private const val KEY_TOKEN = "jwt_token"
    }
}
