/*
 * Switches the app-wide locale between Czech and Ukrainian through AppCompatDelegate's application
 * locales and keeps a pair of flag buttons in sync with it. currentLanguage reads the stored
 * locale list and applyLanguage writes it. bindFlagButtons wires click handlers that apply a
 * language and fire the optional callback only when the language actually changes, then re-render
 * both buttons.
 */
package cz.sellefen.workerapp

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.google.android.material.button.MaterialButton
import java.util.Locale

object AppLanguageManager {
    const val CS = "cs"
    const val UK = "uk"

    fun currentLanguage(): String {
        val languages = AppCompatDelegate.getApplicationLocales().toLanguageTags().lowercase(Locale.ROOT)
        // Any tag list not starting with "uk" counts as Czech, including an empty list when no app
        // locale has been set yet.
        return if (languages.startsWith("uk")) UK else CS
    }

    fun applyLanguage(language: String) {
        // Any value other than UK falls back to CS, so unknown codes never reach the locale list.
        val normalized = if (language == UK) UK else CS
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(normalized))
    }

    fun bindFlagButtons(csButton: MaterialButton, ukButton: MaterialButton, onChanged: (() -> Unit)? = null) {
        csButton.setOnClickListener {
            if (currentLanguage() != CS) {
                applyLanguage(CS)
                onChanged?.invoke()
            }
            render(csButton, ukButton)
        }

        ukButton.setOnClickListener {
            if (currentLanguage() != UK) {
                applyLanguage(UK)
                onChanged?.invoke()
            }
            render(csButton, ukButton)
        }

        render(csButton, ukButton)
    }

    /**
     * The button for the current language is disabled and fully opaque, while the other stays
     * clickable but dimmed to 0.65.
     */
    private fun render(csButton: MaterialButton, ukButton: MaterialButton) {
        val current = currentLanguage()
        csButton.isEnabled = current != CS
        ukButton.isEnabled = current != UK
        csButton.alpha = if (current == CS) 1f else 0.65f
        ukButton.alpha = if (current == UK) 1f else 0.65f
    }
}
