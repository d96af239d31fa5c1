/*
 * Extensions for text views: textChanges wraps a TextWatcher in a callbackFlow that is attached
 * while collected and detached on close, and setColorGradient paints the text with a vertical
 * linear gradient.
 */
package com.garlano.ituner.ui.view.listeners

import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Listens for changes to the given [EditText], emitting the current text on every change. */
fun EditText.textChanges(): Flow<CharSequence> = callbackFlow {
    val listener = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // trySend does not suspend, which this watcher callback cannot do; it pushes the new
            // text into the flow's buffer.
            trySend(charSequence)
        }
    }
    addTextChangedListener(listener)
    // Suspends until the collector cancels, then unregisters the watcher.
    awaitClose { removeTextChangedListener(listener) }
}

fun TextView.setColorGradient(startColor: Int, endColor: Int, startPosition: Float = 0.0F, endPosition : Float = 1.0F) {
    // The gradient runs vertically from 20% to 80% of the text size, so a textSize of 50 gives y
    // 10 to 40; CLAMP fills the space above and below with the end colors.
    val size = textSize * 0.2f
    paint.shader = LinearGradient(0f, size,0f,textSize-size, intArrayOf(
        startColor,
        endColor), floatArrayOf(startPosition, endPosition), Shader.TileMode.CLAMP)
}
