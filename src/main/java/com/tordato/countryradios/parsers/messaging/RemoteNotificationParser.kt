package com.tordato.countryradios.parsers.messaging

import android.os.Bundle
import com.tordato.countryradios.parsers.model.AppProxyAction

/** A push notification's extras name the same action as a link: "action", "id" and "favorite". */
object RemoteNotificationParser {
    /**
     * A missing extra reads as null, so a "radio" push without "id" gives no action.
     */
    fun parseLaunchActivity(bundle: Bundle): AppProxyAction? =
        AppProxyAction.of(bundle.getString("action"), bundle.getString("id"), bundle.getString("favorite"))
}
