/*
 * Lets hours typed directly override times in the worklog form: a non-blank edit blanks start and
 * end, so saving then takes the hours branch.
 */
package cz.sellefen.workerapp

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputEditText
import kotlin.jvm.internal.Ref

class HoursInputWatcher(
    private val suppressHoursAutoUpdate: Ref.BooleanRef,
    private val startTimeInput: TextInputEditText,
    private val endTimeInput: TextInputEditText
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    /**
     * Unless suppressed, typing a non-blank hours value clears start and end times. Clearing hours
     * to blank leaves the times untouched.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The flag is true only while recalculateHoursFromTimes writes hours, so computed values
        // keep the times that produced them.
        if (suppressHoursAutoUpdate.element) {
            return
        }
        if (!s.isNullOrBlank()) {
            // Blanking the times fires their own watchers, whose recalculation finds no valid
            // times and leaves the typed hours alone.
            startTimeInput.setText("")
            endTimeInput.setText("")
        }
    }
    override fun afterTextChanged(s: Editable?) = Unit
}
