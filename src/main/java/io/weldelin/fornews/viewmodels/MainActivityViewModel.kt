/*
 * Turns the music connection's state into navigation for MainActivity and routes list taps.
 * Browsable items emit their id on navigateToMediaItem. Playable ones go to the service's
 * transport controls, and which control is used depends on the current track and the playback
 * state.
 */
package io.weldelin.fornews.viewmodels

import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import io.weldelin.fornews.MediaItemData
import io.weldelin.fornews.common.MusicServiceConnection

class MainActivityViewModel(private val musicServiceConnection: MusicServiceConnection) : ViewModel() {

    /** The service's root id once connected, else null. */
    val rootMediaId: LiveData<String?> = Transformations.map(musicServiceConnection.isConnected) {
        // Recomputed on every change of isConnected, reading the connection's root id at that
        // moment.
        if (it) musicServiceConnection.rootMediaId else null
    }

    /** The browsable item whose list should open. */
    val navigateToMediaItem = MutableLiveData<String>()

    /** A browsable item opens its list; a playable one plays, or pauses / resumes when it is the current track. */
    fun mediaItemClicked(item: MediaItemData) {
        if (item.browsable) {
            // Every tap emits, even for the same id; MainActivity ignores ids it already shows.
            navigateToMediaItem.value = item.mediaId
            return
        }
        val controls = musicServiceConnection.transportControls
        val state = musicServiceConnection.playbackState.value?.state
        // The order of the cases matters: a different track always starts from the beginning,
        // whatever the state, and only the current track toggles. If the tapped track is current
        // but buffering or stopped, no case matches and the tap does nothing.
        when {
            musicServiceConnection.nowPlaying.value?.description?.mediaId != item.mediaId ->
                controls.playFromMediaId(item.mediaId, null)
            state == PlaybackStateCompat.STATE_PLAYING -> controls.pause()
            state == PlaybackStateCompat.STATE_PAUSED -> controls.play()
        }
    }

    class Factory(private val musicServiceConnection: MusicServiceConnection) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T =
            MainActivityViewModel(musicServiceConnection) as T
    }
}
