/*
 * Joins MediaController and MediaSession inside the test process through three shadows and one
 * shared object. Each real session, once constructed, is registered under its token's binder. Each
 * controller registers itself and receives any metadata already set. Transport controls and media
 * button events become calls of MediaSession's private dispatch methods, looked up by name, and
 * setMetadata is pushed to every controller on the same binder. The resetter clears all three
 * collections so nothing carries over from one test to the next.
 */
package com.garlano.ituner.media

import android.content.Context
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager.RemoteUserInfo
import android.os.Bundle
import android.os.Process
import android.view.KeyEvent
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The host's part: Robolectric has no system media session service, so a MediaController does not
 * reach the session of its token. These shadows join them in-process as that service does on a
 * device: transport controls and media buttons go to the session's callback, its metadata to its
 * controllers. Tests that play through the media service use them (`@Config(shadows = ...)`).
 */
object MediaSessionHost {
    /**
     * Keyed by the token's binder, the value that a session's token and its controllers' tokens
     * share.
     */
    internal val sessions = HashMap<Any, MediaSession>()
    internal val metadata = HashMap<Any, MediaMetadata?>()
    internal val controllers = ArrayList<HostMediaController>()

    /**
     * Does nothing for a token whose session was not created under these shadows.
     */
    internal fun dispatch(token: MediaSession.Token, command: String, vararg args: Any?) {
        val session = sessions[token.binder] ?: return
        // Finds the first method named dispatch plus the command (Play gives dispatchPlay) and
        // calls it with this app's package, pid and uid as the caller. The remaining arguments
        // must match that method's other parameters, and an unknown command throws
        // NoSuchElementException.
        MediaSession::class.java.declaredMethods.first { it.name == "dispatch$command" }.apply { isAccessible = true }
            .invoke(session, RemoteUserInfo(RuntimeEnvironment.getApplication().packageName, Process.myPid(), Process.myUid()), *args)
    }
}

@Implements(MediaSession::class)
class HostMediaSession : ShadowMediaSession() {
    @RealObject
    private lateinit var session: MediaSession

    @Implementation
    fun __constructor__(context: Context, tag: String, sessionInfo: Bundle?) {
        // Runs the real constructor first, so sessionToken exists before it is used as a key.
        Shadow.invokeConstructor(MediaSession::class.java, session, ClassParameter.from(Context::class.java, context),
            ClassParameter.from(String::class.java, tag), ClassParameter.from(Bundle::class.java, sessionInfo))
        MediaSessionHost.sessions[session.sessionToken.binder] = session
    }

    @Implementation
    fun setMetadata(metadata: MediaMetadata?) {
        val binder = session.sessionToken.binder
        MediaSessionHost.metadata[binder] = metadata
        // Compares binders by identity, so only controllers of this session are told.
        MediaSessionHost.controllers.filter { it.binder === binder }.forEach { it.executeOnMetadataChanged(metadata) }
    }

    companion object {
        @Resetter
        @JvmStatic
        fun resetHost() {
            ShadowMediaSession.reset()
            MediaSessionHost.sessions.clear()
            MediaSessionHost.metadata.clear()
            MediaSessionHost.controllers.clear()
        }
    }
}

@Implements(MediaController::class)
class HostMediaController : ShadowMediaController() {
    @RealObject
    private lateinit var controller: MediaController
    internal val binder get() = controller.sessionToken.binder

    @Implementation
    override fun __constructor__(context: Context?, token: MediaSession.Token?) {
        super.__constructor__(context, token)
        MediaSessionHost.controllers += this
        // A controller created after setMetadata gets the cached metadata at once.
        MediaSessionHost.metadata[binder]?.let { setMetadata(it) }
    }

    @Implementation
    fun dispatchMediaButtonEvent(keyEvent: KeyEvent): Boolean {
        MediaSessionHost.dispatch(controller.sessionToken, "MediaButton", Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, keyEvent))
        // Reports the event as handled whether or not a session received it.
        return true
    }
}

@Implements(MediaController.TransportControls::class)
class HostTransportControls {
    @RealObject
    private lateinit var controls: MediaController.TransportControls
    /**
     * Reads the enclosing MediaController through the inner class's synthetic outer field this$0,
     * then takes its token.
     */
    private val token get() = (controls.javaClass.getDeclaredField("this$0").apply { isAccessible = true }.get(controls) as MediaController).sessionToken

    @Implementation
    fun play() = MediaSessionHost.dispatch(token, "Play")

    @Implementation
    fun pause() = MediaSessionHost.dispatch(token, "Pause")

    @Implementation
    fun stop() = MediaSessionHost.dispatch(token, "Stop")

    @Implementation
    fun playFromMediaId(mediaId: String, extras: Bundle?) = MediaSessionHost.dispatch(token, "PlayFromMediaId", mediaId, extras)

    @Implementation
    fun playFromSearch(query: String, extras: Bundle?) = MediaSessionHost.dispatch(token, "PlayFromSearch", query, extras)

    /**
     * skipToNext maps to the session's dispatchNext.
     */
    @Implementation
    fun skipToNext() = MediaSessionHost.dispatch(token, "Next")
}
