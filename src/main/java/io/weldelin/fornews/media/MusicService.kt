/*
 * Serves a two-level browse tree, albums then tracks, over a catalog fetched once from the
 * network, and plays tracks with a MediaPlayer through a media session. onLoadChildren fetches on
 * a worker thread, caches the parsed list in catalog and answers on the main thread.
 * SessionCallback plays only ids found in that cache, so a track can start only after some list
 * has loaded. Every playback change is pushed to the session as a PlaybackStateCompat for
 * controllers to read.
 */
package io.weldelin.fornews.media

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import io.weldelin.fornews.R
import io.weldelin.fornews.common.MusicServiceConnection
import org.json.JSONArray
import java.net.URL
import kotlin.concurrent.thread

/**
 * Browses and plays the JSON catalog at R.string.catalog_url, a list of tracks with id, title, album,
 * artist and source. The root lists the albums; an album lists its tracks.
 */
class MusicService : MediaBrowserServiceCompat() {

    private lateinit var session: MediaSessionCompat
    private val player = MediaPlayer()
    private var catalog: List<MediaMetadataCompat>? = null

    override fun onCreate() {
        super.onCreate()
        // The session is built and made active in onCreate, before any client connects. Clients'
        // controllers reach SessionCallback through the token published below.
        session = MediaSessionCompat(this, "MusicService").apply {
            setCallback(SessionCallback())
            isActive = true
        }
        sessionToken = session.sessionToken
    }

    override fun onDestroy() {
        session.release()
        player.release()
        super.onDestroy()
    }

    /**
     * Every client gets the same root id, whatever its package, uid or hints.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) = BrowserRoot(ROOT_ID, null)

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaItem>>) {
        // detach allows the result to be sent later from the worker, so sendResult must then be
        // called exactly once on every path below.
        result.detach()
        val main = Handler(mainLooper)
        thread {
            // The first successful load is cached. A failed load leaves catalog null, so the next
            // request tries again. Any exception, from the network or from JSON parsing, counts as
            // a failure.
            val tracks = catalog ?: try {
                loadCatalog().also { catalog = it }
            } catch (e: Exception) {
                null
            }
            // The result and the session event are sent on the main thread through a handler on
            // the main looper.
            main.post {
                if (tracks == null) {
                    // A failure sends the NETWORK_FAILURE session event and a null result.
                    session.sendSessionEvent(MusicServiceConnection.NETWORK_FAILURE, null)
                    result.sendResult(null)
                } else {
                    result.sendResult(children(parentId, tracks).toMutableList())
                }
            }
        }
    }

    private fun loadCatalog(): List<MediaMetadataCompat> {
        val json = JSONArray(URL(getString(R.string.catalog_url)).readText())
        // Each JSON object must hold all five string keys. getString throws on a missing one, and
        // that fails the whole catalog.
        return (0 until json.length()).map { json.getJSONObject(it) }.map {
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, it.getString("id"))
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, it.getString("title"))
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, it.getString("album"))
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, it.getString("artist"))
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, it.getString("source"))
                .build()
        }
    }

    private fun children(parentId: String, tracks: List<MediaMetadataCompat>): List<MediaItem> =
        if (parentId == ROOT_ID) {
            // Albums are identified by name. The first track of each album supplies its item, with
            // the album name as both id and title and that track's artist as subtitle. For
            // example, tracks from albums A, A, B give two items, A then B, in the order they
            // first appear.
            tracks.distinctBy { it.album }.map {
                MediaItem(description(it.album, it.album, it.artist), MediaItem.FLAG_BROWSABLE)
            }
        } else {
            // Any other parent id is treated as an album name. An unknown name yields an empty
            // list.
            tracks.filter { it.album == parentId }.map {
                // Track items keep their catalog id, which loadCatalog always sets from the "id"
                // key.
                MediaItem(description(it.description.mediaId!!, it.title, it.artist), MediaItem.FLAG_PLAYABLE)
            }
        }

    private fun description(id: String, title: String?, subtitle: String?) =
        MediaDescriptionCompat.Builder().setMediaId(id).setTitle(title).setSubtitle(subtitle).build()

    private val MediaMetadataCompat.album get() = getString(MediaMetadataCompat.METADATA_KEY_ALBUM)
    private val MediaMetadataCompat.artist get() = getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
    private val MediaMetadataCompat.title get() = getString(MediaMetadataCompat.METADATA_KEY_TITLE)

    /**
     * The position is read from the player at the moment of the call, and the speed is always 1.
     */
    private fun setState(state: Int) = session.setPlaybackState(
        PlaybackStateCompat.Builder().setState(state, player.currentPosition.toLong(), 1f).build()
    )

    private inner class SessionCallback : MediaSessionCompat.Callback() {
        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            // Nothing happens when the id is not in the cached catalog or no catalog has loaded
            // yet.
            val track = catalog?.find { it.description.mediaId == mediaId } ?: return
            session.setMetadata(track)
            // reset puts the player back to idle, which lets setDataSource follow a track that was
            // playing before.
            player.reset()
            player.setDataSource(track.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI))
            // Playback starts only when asynchronous preparation completes. Until then the state
            // stays BUFFERING.
            player.setOnPreparedListener { onPlay() }
            setState(PlaybackStateCompat.STATE_BUFFERING)
            player.prepareAsync()
        }

        override fun onPlay() {
            player.start()
            setState(PlaybackStateCompat.STATE_PLAYING)
        }

        override fun onPause() {
            player.pause()
            setState(PlaybackStateCompat.STATE_PAUSED)
        }
    }

    companion object {
        private const val ROOT_ID = "/"
    }
}
