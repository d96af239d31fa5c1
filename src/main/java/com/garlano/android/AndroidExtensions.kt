/*
 * Small Android helpers for process detection, soft keyboard control, toasts that can be posted
 * from any thread, email intents and the current date. Most functions stand alone; the chains are
 * isMainProcess reading the process name property, the Activity and Fragment toast wrappers
 * passing into the context-based function, and the support email building its subject and body
 * before calling sendEmail.
 */
package com.garlano.android

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity.CENTER
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.garlano.itunerlib.R
import java.lang.reflect.InvocationTargetException
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

val Context.inflater
    get() = LayoutInflater.from(this)

fun Application.isMainProcess(): Boolean {
    // The main process is named after the package, so a secondary process such as one ending in
    // ":remote" compares unequal and yields false.
    return processNameAppCompat == packageName
}

@get:SuppressLint("PrivateApi")
val Application.processNameAppCompat: String
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() else try {
        @SuppressLint("PrivateApi") val activityThread = Class.forName("android.app.ActivityThread")
        activityThread.getDeclaredMethod("currentProcessName").invoke(null) as String
    } catch (e: ClassNotFoundException) {
        throw RuntimeException(e)
    } catch (e: NoSuchMethodException) {
        throw RuntimeException(e)
    } catch (e: IllegalAccessException){
        throw RuntimeException(e)
    } catch (e: InvocationTargetException) {
        throw RuntimeException(e)
    }

suspend fun View.showKeyboard() = coroutineScope {
    val input = context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // If the view cannot take focus, return without requesting the keyboard.
    if (requestFocus().not()) return@coroutineScope
    ensureActive() // Make sure the coroutine is not cancelled
    input.showSoftInput(this@showKeyboard, InputMethodManager.SHOW_IMPLICIT)
}

fun View.hideKeyboard() {
    val imm = context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
    // Focus is cleared after hiding, so the view no longer holds the input.
    clearFocus()
}

fun Activity.showToastOnMainThread(message: String, duration: Int = Toast.LENGTH_SHORT) {
    showToastOnMainThread(this, message, duration)
}

fun Fragment.showToastOnMainThread(message: String, duration: Int = Toast.LENGTH_SHORT) {
    // The fragment's context is null when it is not attached, and the shared function then shows
    // nothing.
    showToastOnMainThread(context, message, duration)
}

@JvmOverloads
fun showToastOnMainThread(context: Context?, message: String, duration: Int = Toast.LENGTH_SHORT) {
    // A null context or blank text such as "  " shows nothing. Otherwise the toast is posted to
    // the main looper, so callers may be on any thread.
    if (context != null && message.isNotBlank()) {
        Handler(Looper.getMainLooper()).post {
            val toast = Toast.makeText(context, message, duration)
            toast.setGravity(CENTER, 0, 0)
            toast.show()
        }
    }
}

fun sendEmail(context: Context,
              chooserTitle: String,
              email: String,
              subject: String,
              message: String): Context {
    Intent(Intent.ACTION_SEND).apply {
        putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        putExtra(Intent.EXTRA_SUBJECT, subject)
        putExtra(Intent.EXTRA_TEXT, message)
        // The mailto: SENDTO selector limits matching apps to email clients, while the SEND intent
        // still carries the extras.
        selector = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
    }.let {
        context.startActivity(Intent.createChooser(it, chooserTitle))
    }
    // Returns the context it was given.
    return context
}

fun sendSupportEmail(context: Context, versionName: String): Context {
    val appName = context.getString(R.string.app_name)
    val subject = "$appName Help"
    val body =
            """
        Application: $appName
        Version: $versionName
        Device: ${Build.MANUFACTURER} ${Build.MODEL}
        Android version: ${Build.VERSION.RELEASE}
        
        
    """.trimIndent()

    // The subject doubles as the chooser title. trimIndent drops the first and last blank lines,
    // which leaves two empty lines after the Android version line.
    return sendEmail(
            context,
            subject,
            "support@helpdesk.example",
            subject,
            body)
}

fun getCurrentDate(): Date {
    val currentTime = Date()
    val calendar: Calendar = GregorianCalendar(Locale.UK)
    calendar.time = currentTime

    // Returns the instant captured by Date(); passing it through the calendar keeps the same
    // milliseconds.
    return calendar.time
}
