/*
 * Flags a throwable as suspicious when the device looks rooted, when it is a ClassLoadException,
 * or when ThrowableChecker matches it. The root check uses build tags and known su paths, and
 * skips the tag and xbin checks on emulators.
 */
package de.pellatec.truth

import android.os.Build
import java.io.File

internal class DeviceIntegrityChecker: ExceptionFilter {

    val throwableChecker = ThrowableChecker()

    fun isEmulator(): Boolean {
        val product = Build.PRODUCT ?: return false
        val hardware = Build.HARDWARE ?: return false
        return product.contains("sdk")
            || hardware.contains("goldfish")
            || hardware.contains("ranchu")
    }

    override fun isSuspiciousThrowable(e: Throwable): Boolean {
        return when {
            isRooted() -> true
            isRootFailure(e) -> true
            e is ClassLoadException -> true
            throwableChecker.matches(e) -> true
            else -> false
        }
    }

    fun isRootFailure(e: Throwable): Boolean {
        return false
    }

    fun isRooted(): Boolean {
        return try {
            val isEmulator = isEmulator()
            (!isEmulator && Build.TAGS != null && Build.TAGS.contains("test-keys"))
                    || File("/system/app/Superuser.apk").exists()
                    || (!isEmulator && File("/system/xbin/su").exists())
        } catch (e: Throwable) {
            // Any error raised while checking, such as denied file access, counts as not rooted.
            false
        }
    }


}
