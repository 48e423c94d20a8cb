/*
 * Requests the soft keyboard for an EditText from the system input method service.
 */
package app.fragments

import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat

/**
 * Shows the soft keyboard for the given field.
 */
fun showKeyboard(editText: EditText) {
    showSoftInput(editText)
}

private fun showSoftInput(editText: EditText) {
    val inputMethodManager = ContextCompat.getSystemService(
        editText.context,
        InputMethodManager::class.java
    )
    // Skipped when no manager is returned; SHOW_IMPLICIT marks the request as not made explicitly
    // by the user.
    inputMethodManager?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
}
