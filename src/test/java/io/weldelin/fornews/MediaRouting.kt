/*
 * Robolectric shadows that link media sessions and controllers within one process. A session is
 * registered in sessions when it gets a callback, and a controller in controllers when it
 * registers a callback. A session's metadata and events are then passed to the callbacks of every
 * controller holding its token. Transport control calls are dispatched to the single session whose
 * token matches the controller's.
 */
package io.weldelin.fornews

import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager.RemoteUserInfo
import android.os.Bundle
import android.os.Handler
import android.os.Process
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

// The host's media session service, which Robolectric lacks (named in robolectric.properties): transport
// controls reach their session, and the session's metadata and events reach its controllers.

val sessions = mutableSetOf<MediaSession>()
val controllers = mutableSetOf<MediaController>()

@Implements(MediaSession::class)
class RoutedMediaSession : ShadowMediaSession() {
    @RealObject
    private lateinit var session: MediaSession

    @ForType(MediaSession::class)
    interface SessionReflector {
        @Direct
        fun setCallback(callback: MediaSession.Callback?, handler: Handler?)
    }

    @Implementation
    fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
        // @Direct calls the real MediaSession.setCallback, bypassing this shadow, so the callback
        // is actually installed before the session becomes reachable.
        reflector(SessionReflector::class.java, session).setCallback(callback, handler)
        // A session becomes reachable only once setCallback has run, and nothing here removes it
        // from the set.
        sessions += session
    }

    @Implementation
    fun setMetadata(metadata: MediaMetadata?) = toCallbacks { it.onMetadataChanged(metadata) }

    @Implementation
    fun sendSessionEvent(event: String, extras: Bundle?) = toCallbacks { it.onSessionEvent(event, extras) }

    // Callbacks are taken from Robolectric's controller shadows. For example, two controllers of
    // this session with one callback each produce two calls.
    private fun toCallbacks(block: (MediaController.Callback) -> Unit) =
        controllers.filter { it.sessionToken == session.sessionToken }
            .flatMap { (Shadow.extract(it) as ShadowMediaController).callbacks }.forEach(block)
}

@Implements(MediaController::class)
class RoutedMediaController : ShadowMediaController() {
    @RealObject
    private lateinit var controller: MediaController

    @Implementation
    override fun registerCallback(callback: MediaController.Callback, handler: Handler?) {
        super.registerCallback(callback, handler)
        controllers += controller
    }
}

@Implements(MediaController.TransportControls::class)
class RoutedTransportControls {
    @RealObject
    private lateinit var controls: MediaController.TransportControls

    private fun dispatch(name: String, vararg args: ClassParameter<*>) {
        // this$0 is the MediaController that owns this inner TransportControls instance, and its
        // token picks the session.
        val token = ReflectionHelpers.getField<MediaController>(controls, "this$0").sessionToken
        // The call is reported as coming from this app's own process.
        val caller = RemoteUserInfo(app.packageName, Process.myPid(), Process.myUid())
        // single throws if no session, or more than one, has the token. A control sent before the
        // session's setCallback therefore fails.
        ReflectionHelpers.callInstanceMethod<Unit>(sessions.single { it.sessionToken == token }, name,
            ClassParameter.from(RemoteUserInfo::class.java, caller), *args)
    }

    @Implementation
    fun playFromMediaId(mediaId: String, extras: Bundle?) = dispatch("dispatchPlayFromMediaId",
        ClassParameter.from(String::class.java, mediaId), ClassParameter.from(Bundle::class.java, extras))

    @Implementation
    fun play() = dispatch("dispatchPlay")

    @Implementation
    fun pause() = dispatch("dispatchPause")
}
