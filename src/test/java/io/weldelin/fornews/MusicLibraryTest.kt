/*
 * Robolectric tests of the music library from launch. Each test resets the app, binds the music
 * service, sets up MainActivity and waits for lists to fill. They cover browsing albums then
 * tracks (with the ad holder and the analytics log), playing a tapped track, the error and
 * relaunch path when no catalog is served, and a list fragment given empty arguments.
 */
package io.weldelin.fornews

import android.content.ComponentName
import android.os.Bundle
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import com.sun.net.httpserver.HttpServer
import io.weldelin.fornews.common.MusicServiceConnection
import io.weldelin.fornews.fragments.MediaItemFragment
import io.weldelin.fornews.media.MusicService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MusicLibraryTest {
    private var server: HttpServer? = null

    @Before
    fun setUp() = resetApp()

    @After
    fun tearDown() {
        // Only tests that need a catalog start a server, hence the null check.
        server?.stop(0)
    }

    private fun launch(): MainActivity {
        bindMusicService()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun shownList(activity: MainActivity, mediaId: String): MediaItemFragment {
        waitFor("list of $mediaId") {
            (activity.supportFragmentManager.findFragmentByTag(mediaId) as MediaItemFragment?)?.binding?.list?.childCount ?: 0 > 0
        }
        return activity.supportFragmentManager.findFragmentByTag(mediaId) as MediaItemFragment
    }

    /**
     * Keeps every other shown text, starting with the first, as the titles: texts [A, x, B, y]
     * give [A, B].
     */
    private fun titles(fragment: MediaItemFragment) = shownTexts(fragment.binding.list).filterIndexed { i, _ -> i % 2 == 0 }

    @Test
    fun browsesAlbumsThenTracks() {
        server = serveCatalog()
        signIn("Ada")
        val activity = launch()
        val root = shownList(activity, "/")
        // Albums appear in the order they first occur in the served catalog.
        assertEquals(listOf("House Beats", "Hip-Hop Beats"), titles(root))
        assertEquals(1, root.binding.adViewBanner.childCount)
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg == "media_item_fragment {user_email=ada@example.com}" })

        // Row 0 is the first album, so its list is the one expected next.
        root.binding.list.getChildAt(0).performClick()
        assertEquals(listOf("Night Drive", "Deep Floor"), titles(shownList(activity, "House Beats")))
    }

    @Test
    fun playsTappedTrack() {
        server = serveCatalog()
        // Gives the shadow player media info for this source so that preparing it can complete and
        // playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8765/hiphop-1.mp3"), ShadowMediaPlayer.MediaInfo(60000, 0))
        val activity = launch()
        // Opens the second album row; the next line taps that album's first track.
        shownList(activity, "/").binding.list.getChildAt(1).performClick()
        shownList(activity, "Hip-Hop Beats").binding.list.getChildAt(0).performClick()
        val connection = MusicServiceConnection.getInstance(app, ComponentName(app, MusicService::class.java))
        waitFor("playing") { connection.playbackState.value?.state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals("Old School", connection.nowPlaying.value?.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
    }

    @Test
    fun unreachableCatalogShowsErrorAndRelaunches() {
        // No server is started here, so the catalog fetch fails.
        val activity = launch()
        waitFor("error view") {
            (activity.supportFragmentManager.findFragmentByTag("/") as MediaItemFragment?)?.binding?.networkError?.visibility == View.VISIBLE
        }
        assertEquals("NETWORK ERROR", ShadowToast.getTextOfLatestToast())
        // Five seconds of main-looper time pass inside withoutExit before the restarted activity
        // is checked.
        withoutExit { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun emptyArgumentsOnlyToast() {
        server = serveCatalog()
        val activity = launch()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, MediaItemFragment().apply { arguments = Bundle() }).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("NO TRACKS AVAILABLE", ShadowToast.getTextOfLatestToast())
    }
}
