/*
 * Runs a two-step rating prompt. Each onStart shows RaterEnjoyFragment, whose answer comes back
 * through onEnjoyResult; a yes slides in RaterRateFragment, whose answer comes back through
 * onRateResult. A no to enjoyment closes the prompt and records the rater as used. A yes to rating
 * opens the store URL if some app can handle it, records the rater as used, and closes.
 */
package com.tordato.countryradios.screens.rater

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.ActivityRaterBinding

class RaterActivity :
    AppCompatActivity(),
    RaterEnjoyFragment.Listener,
    RaterRateFragment.Listener
{
    lateinit var binding: ActivityRaterBinding

    companion object {
        fun startIntent(context: Context): Intent {
            return Intent(context, RaterActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityRaterBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    // Because this runs on every start, coming back from the background restarts the flow at the
    // enjoy step.
    override fun onStart() {
        super.onStart()

        showEnjoyFragment()
    }

    fun showEnjoyFragment() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
            .replace(binding.container.id, RaterEnjoyFragment())
            .commit()
    }

    fun showRateFragment() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
            .replace(binding.container.id, RaterRateFragment())
            .commit()
    }

    override fun onEnjoyResult(enjoyed: Boolean) {
        if (enjoyed) {
            showRateFragment()
        } else {
            finish()
            MyApplication.getInstance().appUsageTrackerModule.raterUsed()
        }
    }

    override fun onRateResult(rated: Boolean) {
        if (rated) {
            val rateIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(AppSettingsManager.getAppStoreUrl())
            )
            // The store link is opened, and the rater marked used, only when an activity resolves
            // it; otherwise the prompt just closes.
            if (rateIntent.resolveActivity(packageManager) != null) {
                startActivity(rateIntent)
                MyApplication.getInstance().appUsageTrackerModule.raterUsed()
            }
        }

        // This is reached for both answers, so declining to rate closes the prompt without
        // recording the rater as used.
        finish()
    }
}
