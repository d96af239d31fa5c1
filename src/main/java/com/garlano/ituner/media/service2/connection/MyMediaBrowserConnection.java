/*
 * Keeps one media-browser connection to a service and passes on its results. connect() creates the
 * browser, and its connection callback turns the session token into a controller. That
 * controller's callback then fans metadata and playback-state changes out to every data listener.
 * The browser and controller fields hold the connection state. Suspension, failure or disconnect()
 * clear those fields, so a later connect() starts from scratch.
 */
package com.garlano.ituner.media.service2.connection;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen's or service's connection to the media service: its controller while connected, with
 * the listeners told of the connection and of the session's state and metadata. Java, so that
 * listeners override with nullable and non-null parameters alike.
 */
public class MyMediaBrowserConnection {

    public interface ConnectionListener {
        void onConnected(MediaControllerCompat mediaController);

        void onDisconnected();
    }

    public interface DataListener {
        void onMetadataChanged(MediaMetadataCompat metadata);

        void onPlaybackStateChanged(PlaybackStateCompat state);
    }

    private final Context context;
    private final ComponentName service;
    private final List<DataListener> dataListeners = new ArrayList<>();
    private ConnectionListener connectionListener;
    private MediaBrowserCompat mediaBrowser;
    private MediaControllerCompat mediaController;

    public MyMediaBrowserConnection(Context context, Class<? extends Service> serviceClass) {
        this.context = context;
        this.service = new ComponentName(context, serviceClass);
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    public void addMediaControllerListener(DataListener listener) {
        dataListeners.add(listener);
    }

    /** The session's controller while connected, else null. */
    @Nullable
    public MediaControllerCompat getMediaController() {
        return mediaController;
    }

    /** Connects unless already connected or connecting. */
    public void connect() {
        // A non-null browser means a connection is already under way or established. Both lost()
        // and disconnect() reset it, which is what lets a later call connect again.
        if (mediaBrowser != null) return;
        mediaBrowser = new MediaBrowserCompat(context, service, browserCallback, null);
        mediaBrowser.connect();
    }

    /**
     * Unlike lost(), this does not call the connection listener's onDisconnected; only a suspended
     * or failed connection reports it.
     */
    public void disconnect() {
        if (mediaController != null) {
            mediaController.unregisterCallback(controllerCallback);
            mediaController = null;
        }
        if (mediaBrowser != null) {
            mediaBrowser.disconnect();
            mediaBrowser = null;
        }
    }

    /**
     * Runs when the browser reports suspension or failure. Clearing the browser here lets the next
     * connect() build a fresh one.
     */
    private void lost() {
        mediaController = null;
        mediaBrowser = null;
        if (connectionListener != null) connectionListener.onDisconnected();
    }

    private final MediaBrowserCompat.ConnectionCallback browserCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            // The session token is read here because this callback runs only after
            // mediaBrowser.connect() has succeeded, and mediaBrowser is still the instance that
            // connected.
            mediaController = new MediaControllerCompat(context, mediaBrowser.getSessionToken());
            // The controller callback is registered before the listener hears of the connection,
            // so changes that follow already reach the data listeners.
            mediaController.registerCallback(controllerCallback);
            if (connectionListener != null) connectionListener.onConnected(mediaController);
        }

        @Override
        public void onConnectionSuspended() {
            lost();
        }

        @Override
        public void onConnectionFailed() {
            lost();
        }
    };

    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // The loop walks a copy of the list, so a listener that adds another during dispatch
            // causes no ConcurrentModificationException; the new listener is first called on the
            // next change.
            for (DataListener listener : new ArrayList<>(dataListeners)) listener.onMetadataChanged(metadata);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            for (DataListener listener : new ArrayList<>(dataListeners)) listener.onPlaybackStateChanged(state);
        }
    };
}
