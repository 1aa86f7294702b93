/*
 * Drives the app as a scripted session. It serves the catalog, gives the shadow player a duration
 * for every track source, launches the chosen activity, and after each tap lets the main looper
 * and background threads run before printing every shown text. It ends by reporting the playback
 * state for MainActivity and saving a drawing of the window.
 */
package io.weldelin.fornews

import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.TextView
import io.weldelin.fornews.auth.AuthActivity
import io.weldelin.fornews.common.MusicServiceConnection
import io.weldelin.fornews.media.MusicService
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/**
 * The README's start, left out of the test run: launches -Dstart (AuthActivity or MainActivity) as the
 * host would, taps the views showing each text of -Dclicks in turn, prints each screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    /**
     * 150 rounds, each of 10 ms looper time plus a real 10 ms sleep, give about 1.5 s of each.
     * That lets worker threads, such as the catalog fetch, finish and post back.
     */
    private fun settle() = repeat(150) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10) }

    /**
     * Depth-first search for a shown TextView with exactly this text. The first match in child
     * order wins.
     */
    private fun find(view: View, text: String): View? = if (view is TextView && view.text.toString() == text && view.isShown) view
        else (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), text) } }

    @Test
    fun start() {
        resetApp()
        val server = serveCatalog()
        val tracks = JSONArray(File("../stubs/catalog.json").readText())
        for (i in 0 until tracks.length()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tracks.getJSONObject(i).getString("source")), ShadowMediaPlayer.MediaInfo(180000, 0))
        }
        bindMusicService()
        val type = if (System.getProperty("start") == "MainActivity") MainActivity::class.java else AuthActivity::class.java
        val activity = Robolectric.buildActivity(type).setup().get()
        val root = activity.window.decorView
        // The leading empty step prints the first screen without tapping, and blank entries are
        // dropped. For example, clicks "House Beats,,Night Drive" gives three steps.
        val steps = listOf("") + System.getProperty("clicks", "").split(",").filter { it.isNotBlank() }
        for (text in steps) {
            if (text.isNotEmpty()) {
                var target = find(root, text) ?: error("nothing shows \"$text\"")
                // Climbs to the nearest clickable ancestor, since a row takes the tap rather than
                // its text view. Reaching the top of the tree without one throws a
                // ClassCastException.
                while (!target.isClickable) target = target.parent as View
                println("== tap \"$text\"")
                target.performClick()
            }
            settle()
            println("== ${type.simpleName} shows:")
            shownTexts(root).forEach { println("  $it") }
        }
        if (type == MainActivity::class.java) {
            val connection = MusicServiceConnection.getInstance(app, ComponentName(app, MusicService::class.java))
            val playing = connection.playbackState.value?.state == PlaybackStateCompat.STATE_PLAYING
            println("== ${if (playing) "playing: ${connection.nowPlaying.value?.description?.title}" else "nothing playing"}")
        }
        val png = File("target/start.png").absoluteFile
        // The decor view must already be laid out, because its size sets the bitmap's size.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value of 100 has no effect.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: $png")
        server.stop(0)
    }
}
