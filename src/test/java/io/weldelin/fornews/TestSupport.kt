package io.weldelin.fornews

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media.MediaBrowserServiceCompat
import org.robolectric.RuntimeEnvironment
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.failNextLoad
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.UserMessagingPlatform
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.sun.net.httpserver.HttpServer
import io.weldelin.fornews.common.MusicServiceConnection
import io.weldelin.fornews.media.MusicService
import io.weldelin.fornews.network.database.eulas.EulaDatabase
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration

val app: Application get() = RuntimeEnvironment.getApplication()

/** Runs the main looper, 10 ms of clock at a time, until the condition holds (Room and the catalog work off it). */
fun waitFor(what: String = "condition", condition: () -> Boolean) {
    // At most 500 rounds of 10 ms of looper clock plus 10 ms of real sleep, so a condition that is
    // never met fails after about 5 s of looper time; the sleep lets other threads post their
    // results back.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out waiting for $what")
}

/** Puts back what lives longer than one test's app: the singletons and the stand-ins' state. */
fun resetApp() {
    // Nulls these static fields by reflection so that instances built for an earlier test's
    // Application are dropped; if either field is renamed, getDeclaredField throws
    // NoSuchFieldException.
    for ((type, field) in listOf(EulaDatabase::class.java to "INSTANCE", MusicServiceConnection::class.java to "instance")) {
        type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }
    FirebaseAuth.getInstance().signOut()
    GoogleApiAvailability.getInstance().status = ConnectionResult.SUCCESS
    UserMessagingPlatform.consentInformation.apply { isConsentFormAvailable = false; consentStatus = ConsentStatus.UNKNOWN }
    failNextLoad = false
    sessions.clear()
    controllers.clear()
    InterstitialAd.showing = null
}

/** The running service, held as the host holds it: its binder refers to it only weakly. */
var musicService: MusicService? = null

/** The host's part that Robolectric skips: bindService reaches a created MusicService. */
fun bindMusicService() {
    // create() runs onCreate; the binder from onBind is then registered with the shadow
    // Application, so a later bindService to MusicService's ComponentName receives this binder.
    musicService = Robolectric.buildService(MusicService::class.java).create().get()
    val binder = musicService!!.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MusicService::class.java), binder)
}

/** Serves stubs/catalog.json at the catalog setting's address on loopback. */
fun serveCatalog(): HttpServer {
    val url = URL(app.getString(R.string.catalog_url))
    val catalog = File("../stubs/catalog.json").readBytes()
    return HttpServer.create(InetSocketAddress("127.0.0.1", url.port), 0).apply {
        // Each request to that path gets the whole file with status 200, and the server keeps
        // running until the caller stops it.
        createContext(url.path) { it.sendResponseHeaders(200, catalog.size.toLong()); it.responseBody.use { b -> b.write(catalog) } }
        start()
    }
}

/** Signs the user in as the sign-in screen would. */
fun signIn(name: String) = FirebaseAuth.getInstance().signInWithCredential(
    GoogleAuthProvider.getCredential(GoogleSignIn.pickAccount("${name.lowercase()}@example.com", name).getStringExtra("idToken")!!, null)
)

/** Runs the block with Runtime.exit refused, as the app's own exit(0) would end the test run. */
fun <T> withoutExit(block: () -> T): T {
    System.setSecurityManager(object : SecurityManager() {
        override fun checkPermission(perm: java.security.Permission) {}
        // checkPermission is empty so that installing and later removing this manager is
        // permitted; only checkExit refuses, and its SecurityException propagates out of block.
        override fun checkExit(status: Int) = throw SecurityException("exit($status) refused")
    })
    try {
        return block()
    } finally {
        System.setSecurityManager(null)
    }
}

/** The texts of the TextViews on screen (buttons and check boxes included), top to bottom. */
fun shownTexts(view: View): List<String> = when {
    // A view counts only if it and all its ancestors are visible and part of it is on screen, so a
    // hidden ViewGroup drops its whole subtree; children are taken depth first in index order.
    !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}
