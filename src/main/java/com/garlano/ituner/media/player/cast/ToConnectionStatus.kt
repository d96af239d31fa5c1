/*
 * Maps each cast-player connection status one-to-one onto RemoteMediaPlayer.ConnectionStatus. null
 * maps to NOT_CONNECTED, which LocalRemotePlayer treats as playing on the device.
 */
package com.garlano.ituner.media.player.cast

import com.garlano.coreprovider.cast.GoogleCastMediaPlayer
import com.garlano.ituner.cast.RemoteMediaPlayer

/** The cast player's connection status as the app's; none yet is not connected. */
fun toConnectionStatus(status: GoogleCastMediaPlayer.ConnectionStatus?): RemoteMediaPlayer.ConnectionStatus =
    when (status) {
        GoogleCastMediaPlayer.ConnectionStatus.CONNECTING -> RemoteMediaPlayer.ConnectionStatus.CONNECTING
        GoogleCastMediaPlayer.ConnectionStatus.CONNECTED -> RemoteMediaPlayer.ConnectionStatus.CONNECTED
        GoogleCastMediaPlayer.ConnectionStatus.DISCONNECTING -> RemoteMediaPlayer.ConnectionStatus.DISCONNECTING
        GoogleCastMediaPlayer.ConnectionStatus.NOT_CONNECTED, null -> RemoteMediaPlayer.ConnectionStatus.NOT_CONNECTED
    }
