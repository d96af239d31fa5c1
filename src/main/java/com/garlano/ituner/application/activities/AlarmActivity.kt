/*
 * Shows a single stop button for the alarm. Pressing it stops AlarmService, then connects to
 * MediaService2. Once connected, it stops playback through the session's transport controls and
 * closes the screen; it also closes if the connection drops. The connection is opened only on the
 * press and is released in onDestroy.
 */
package com.garlano.ituner.application.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.widget.Button
import com.garlano.ituner.media.service2.AlarmService
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.itunerlib.R

/** The alarm's screen, over the lock screen while the alarm plays: its button stops the playback and the alarm. */
class AlarmActivity : Activity() {
    private lateinit var connection: MyMediaBrowserConnection

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        connection = MyMediaBrowserConnection(this, MediaService2::class.java)
        connection.setConnectionListener(object : MyMediaBrowserConnection.ConnectionListener {
            override fun onConnected(mediaController: MediaControllerCompat) {
                mediaController.transportControls.stop()
                finish()
            }

            override fun onDisconnected() = finish()
        })
        setContentView(Button(this).apply {
            setText(R.string.alarm_stop)
            setOnClickListener { stopAlarm() }
        })
    }

    override fun onDestroy() {
        connection.disconnect()
        super.onDestroy()
    }

    private fun stopAlarm() {
        // stopService only asks the alarm service to end. The media service's playback is stopped
        // separately, in onConnected, after connect succeeds.
        stopService(Intent(this, AlarmService::class.java))
        connection.connect()
    }
}
