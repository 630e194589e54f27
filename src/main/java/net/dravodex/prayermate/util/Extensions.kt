/*
 * Turns EditText edits into a single lambda call, passing the new text, start offset, replaced
 * length and inserted length; the before and after change hooks do nothing.
 */
package net.dravodex.prayermate.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

fun EditText.onTextChanged(onTextChanged: (sequence: CharSequence, start: Int, before: Int, count: Int) -> Unit) =
    addTextChangedListener(object : TextWatcher {
        override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) =
            onTextChanged.invoke(sequence, start, before, count)

        override fun afterTextChanged(editable: Editable) {}

        override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}
    })
