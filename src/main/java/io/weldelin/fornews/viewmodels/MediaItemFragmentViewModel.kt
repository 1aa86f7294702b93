/*
 * Subscribes to one media id's children when created and unsubscribes when cleared. Each loaded
 * MediaItem is converted into a MediaItemData for the list. Network failure is passed through from
 * the connection unchanged.
 */
package io.weldelin.fornews.viewmodels

import android.support.v4.media.MediaBrowserCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import io.weldelin.fornews.MediaItemData
import io.weldelin.fornews.common.MusicServiceConnection

/** The children of mediaId, kept up to date by a subscription to the service. */
class MediaItemFragmentViewModel(
    private val mediaId: String,
    private val musicServiceConnection: MusicServiceConnection
) : ViewModel() {

    private val _mediaItems = MutableLiveData<List<MediaItemData>>()
    val mediaItems: LiveData<List<MediaItemData>> = _mediaItems

    val networkError: LiveData<Boolean> = musicServiceConnection.networkFailure

    private val subscriptionCallback = object : MediaBrowserCompat.SubscriptionCallback() {
        override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
            // Each load replaces the whole list and keeps the service's order. Every child must
            // carry a media id.
            _mediaItems.value = children.map {
                MediaItemData(it.mediaId!!, it.description.title.toString(), it.description.subtitle.toString(), it.isBrowsable)
            }
        }
    }

    init {
        // Subscribing in init ties the subscription to the view model's life, so a fragment
        // recreated on rotation reuses it instead of subscribing again.
        musicServiceConnection.subscribe(mediaId, subscriptionCallback)
    }

    override fun onCleared() {
        // The same callback object has to be passed, because it identifies which subscription to
        // drop.
        musicServiceConnection.unsubscribe(mediaId, subscriptionCallback)
    }

    class Factory(
        private val mediaId: String,
        private val musicServiceConnection: MusicServiceConnection
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T =
            MediaItemFragmentViewModel(mediaId, musicServiceConnection) as T
    }
}
