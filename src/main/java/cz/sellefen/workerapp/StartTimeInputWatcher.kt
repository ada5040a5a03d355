/*
 * Keeps the hours field of the worklog form in step with the start time: each change hands the
 * four inputs and the activity to recalculateHoursFromTimes.
 */
package cz.sellefen.workerapp

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputEditText
import kotlin.jvm.internal.Ref

/**
 * Recalculates hours on every edit of its field. The flag is shared by reference, so every watcher
 * sees the same suppress state.
 */
class StartTimeInputWatcher(
    private val suppressHoursAutoUpdate: Ref.BooleanRef,
    private val startTimeInput: TextInputEditText,
    private val endTimeInput: TextInputEditText,
    private val breakInput: TextInputEditText,
    private val hoursInput: TextInputEditText,
    private val activity: WorklogsActivity
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    /**
     * Runs with the new text already in place, so a start time that is half typed, unparseable or
     * not before the end leaves hours as they were.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { recalculateHoursFromTimes(suppressHoursAutoUpdate, startTimeInput, endTimeInput, breakInput, hoursInput, activity) }
    override fun afterTextChanged(s: Editable?) = Unit
}
