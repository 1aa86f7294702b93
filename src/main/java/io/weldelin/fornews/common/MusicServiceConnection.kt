/*
 * Wraps a MediaBrowserCompat that starts connecting as soon as the object is built, and on
 * connection creates a MediaControllerCompat whose callbacks feed playback state, current metadata
 * and network failure into LiveData fields. Screens observe those fields and drive playback
 * through transportControls, while subscribe and unsubscribe pass straight to the browser.
 * rootMediaId and transportControls only work after isConnected turns true, since the controller
 * is created in onConnected. getInstance keeps a single shared instance.
 */
package io.weldelin.fornews.common

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.MutableLiveData

/**
 * Connects to the music service through a MediaBrowserCompat and, once connected, controls its session
 * with a MediaControllerCompat. One instance serves the whole app.
 */
class MusicServiceConnection(context: Context, serviceComponent: ComponentName) {
    val isConnected = MutableLiveData(false)
    val networkFailure = MutableLiveData(false)
    val playbackState = MutableLiveData(EMPTY_PLAYBACK_STATE)
    val nowPlaying = MutableLiveData(NOTHING_PLAYING)

    val rootMediaId: String
        get() = mediaBrowser.root

    val transportControls: MediaControllerCompat.TransportControls
        get() = mediaController.transportControls

    private lateinit var mediaController: MediaControllerCompat

    /**
     * Declared after the LiveData fields, so they already exist when connect() is called during
     * construction.
     */
    private val mediaBrowser = MediaBrowserCompat(context, serviceComponent, ConnectionCallback(context), null)
        .apply { connect() }

    fun subscribe(parentId: String, callback: MediaBrowserCompat.SubscriptionCallback) =
        mediaBrowser.subscribe(parentId, callback)

    fun unsubscribe(parentId: String, callback: MediaBrowserCompat.SubscriptionCallback) =
        mediaBrowser.unsubscribe(parentId, callback)

    private inner class ConnectionCallback(private val context: Context) : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            // Each connection replaces the controller, and the callback is registered before
            // isConnected flips, so observers see a ready controller.
            mediaController = MediaControllerCompat(context, mediaBrowser.sessionToken).apply {
                registerCallback(MediaControllerCallback())
            }
            isConnected.value = true
        }

        override fun onConnectionSuspended() {
            isConnected.value = false
        }

        override fun onConnectionFailed() {
            isConnected.value = false
        }
    }

    private inner class MediaControllerCallback : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            // A null state or metadata is swapped for the empty defaults below, so these callbacks
            // never post null.
            playbackState.value = state ?: EMPTY_PLAYBACK_STATE
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            nowPlaying.value = metadata ?: NOTHING_PLAYING
        }

        override fun onSessionEvent(event: String?, extras: Bundle?) {
            // Only the NETWORK_FAILURE event is handled; other session events are ignored.
            if (event == NETWORK_FAILURE) networkFailure.value = true
        }
    }

    companion object {
        /** The session event that the service sends when the catalog can't be fetched. */
        const val NETWORK_FAILURE = "io.weldelin.fornews.media.NETWORK_FAILURE"

        @Volatile
        private var instance: MusicServiceConnection? = null

        /**
         * Synchronizing on the companion means two concurrent first calls build only one
         * connection; later calls ignore their arguments and return the first instance.
         */
        fun getInstance(context: Context, serviceComponent: ComponentName) = synchronized(this) {
            instance ?: MusicServiceConnection(context, serviceComponent).also { instance = it }
        }
    }
}

/**
 * Empty playback state
 */
@Suppress("PropertyName")
val EMPTY_PLAYBACK_STATE: PlaybackStateCompat = PlaybackStateCompat.Builder()
    .setState(PlaybackStateCompat.STATE_NONE, 0, 0f)
    .build()
/**
 * Empty MediaMetadataCompat item
 */
@Suppress("PropertyName")
val NOTHING_PLAYING: MediaMetadataCompat = MediaMetadataCompat.Builder()
    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "")
    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0)
    .build()
