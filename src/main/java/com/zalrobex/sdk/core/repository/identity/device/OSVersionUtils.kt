/*
 * Tells whether the running device's Android API level is at least Nougat or Q.
 */
package com.zalrobex.sdk.core.repository.identity.device

import android.os.Build

object OSVersionUtils {
    fun isGreaterOrEqualThanNougat(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    fun isGreaterOrEqualThanQ(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
