/*
 * Answers in-app broadcast requests for KPI settings. SdkReceiver reads the requested code, maps
 * it to a HostKpi, loads the matching settings from the SDK repository inside doAsync and converts
 * them to JSON. It then calls sendSettingsBroadcast, which replies under the same action with the
 * code and the JSON attached. Because requests and replies share one action, the receiver tells
 * them apart by whether the value extra is present.
 */
package com.zalrobex.sdk.core.repository.config.remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.SdkRepositoryProvider
import com.zalrobex.weplansdk.SpeedTestSettings
import com.zalrobex.weplansdk.VideoSettings
import com.zalrobex.weplansdk.WebSettings

internal class FirebaseHostRemoteConfig {

    companion object {
        internal fun sendSettingsBroadcast(context: Context, hostKpi: HostKpi, json: String) {
            Logger.Log.info("Returning settings of ${hostKpi.name} -> $json")
            Intent().apply {
                // setPackage limits delivery of the reply to this app's own package.
                setPackage(context.packageName)
                action = getActionName(context)
                putExtra("KPI_SETTINGS_REQUEST", hostKpi.code)
                putExtra("KPI_SETTINGS_VALUE", json)
            }.also {
                context.sendBroadcast(it)
            }
        }

        private fun getActionName(context: Context): String {
            // The action is built from the app's package name, and requests and replies use the
            // same action.
            return "${context.applicationInfo.packageName}.zalrobex.weplansdk.kpi.settings.receive"
        }
    }

    internal enum class HostKpi(val code: Int) {
        Unknown(0),
        Video(1),
        Web(2),
        SpeedTest(3);

        companion object {
            /**
             * A code that matches no entry, for example 7, maps to Unknown, and the receiver sends
             * no reply for Unknown.
             */
            fun fromCode(code: Int) = values().firstOrNull { it.code == code } ?: Unknown
        }
    }

    internal class SdkReceiver: BroadcastReceiver() {

        companion object

        private fun findVideoSettings(context: Context): VideoSettings {
            return SdkRepositoryProvider.from(context)
                .repository().config().videoSettings().get()
        }

        private fun findWebSettings(context: Context): WebSettings {
            return SdkRepositoryProvider.from(context)
                .repository().config().webSettings().get()
        }

        private fun findSpeedTestSettings(context: Context): SpeedTestSettings {
            return SdkRepositoryProvider.from(context)
                .repository().config().speedTestSettings().get()
        }

        override fun onReceive(context: Context, intent: Intent) {
            // Replies go out under the same action; answering one would loop.
            if (intent.hasExtra("KPI_SETTINGS_VALUE")) return
            // An intent without a request code defaults to Unknown's code and is ignored in the
            // same way.
            val requestedKpi = HostKpi.fromCode(
                intent.getIntExtra(
                    "KPI_SETTINGS_REQUEST", HostKpi.Unknown.code
                )
            )
            Logger.Log.info("Received petition of setting ${requestedKpi.name}")

            doAsync {
                val settingsJson: String =
                    when (requestedKpi) {
                        // Each branch reads the current settings from the repository and converts
                        // them to JSON.
                        HostKpi.Video -> findVideoSettings(context).toJsonString()
                        HostKpi.Web -> findWebSettings(context).toJsonString()
                        HostKpi.SpeedTest -> findSpeedTestSettings(context).toJsonString()
                        else -> null
                    } ?: return@doAsync
                // The reply carries both extras, and the hasExtra check at the top of onReceive
                // drops it when it comes back to this receiver.
                sendSettingsBroadcast(context, requestedKpi, settingsJson)
            }

        }
    }
}
