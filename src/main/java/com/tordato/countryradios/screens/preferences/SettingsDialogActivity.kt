/*
 * Hosts one preferences screen in a dialog-styled layout: on creation it puts a
 * PreferencesFragment built from the alarm-only preference XML into the container view. The close
 * button finishes the activity.
 */
package com.tordato.countryradios.screens.preferences

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.tordato.countryradios.R

/**
 * Activity that shows the alarm settings preferences only
 */
class SettingsDialogActivity : AppCompatActivity() {

    companion object {
        fun startIntent(context: Context) =
            Intent(context, SettingsDialogActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_dialog)

        // This runs on every onCreate, including after recreation, so replace swaps out any
        // fragment restored into the container instead of stacking a second one.
        // commitAllowingStateLoss lets the transaction go through even if state was already saved.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.container,
                PreferencesFragment.newInstance(
                    R.xml.preferences_alarm_only
                )
            )
            .commitAllowingStateLoss()

        findViewById<View>(R.id.ib_close).setOnClickListener {
            finish()
        }
    }
}
