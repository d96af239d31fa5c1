/*
 * Sends and hears broadcasts inside the app's process through LocalBroadcastManager; an event is
 * an Intent that carries only an action, so receivers match on the action alone.
 */
package com.garlano.mytuner.dataprovider.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * App-local events: broadcasts that stay inside the app's process.
 */
public final class EventsHelper {
    private EventsHelper() {
    }

    public static void sendEvent(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    /**
     * One filter holds every given action, so the receiver hears any of them until it is passed to
     * unregisterReceiver.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
