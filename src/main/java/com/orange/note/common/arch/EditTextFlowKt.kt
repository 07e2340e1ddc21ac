/*
 * Turns an EditText's edits into a cold Flow of strings: each collector registers its own
 * TextWatcher, which pushes the current text on every change and is removed when collection ends.
 */
package com.orange.note.common.arch

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun EditText.textChanges(): Flow<String> {
    return callbackFlow {
        val listener = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null character sequence is sent as an empty string.
                trySendBlocking(s?.toString() ?: "")
            }
        }

        addTextChangedListener(listener)
        // Keeps the flow open until the collector cancels, then unregisters the watcher.
        awaitClose { removeTextChangedListener(listener) }
    }
}
