package com.garlano.coreprovider.test

import android.content.Context
import com.garlano.coreprovider.R

/** The devices that get AdMob's test ads: the ids of the admob_test_devices setting. */
object AdMobTestDevices {
    /**
     * The ids come from the resource array, so a build changes the list without touching code.
     */
    fun getTestDevices(context: Context): List<String> = context.resources.getStringArray(R.array.admob_test_devices).toList()
}
