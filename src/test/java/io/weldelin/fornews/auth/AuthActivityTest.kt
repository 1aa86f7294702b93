package io.weldelin.fornews.auth

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.failNextLoad
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.navigation.NavigationView
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.auth.FirebaseAuth
import io.weldelin.fornews.MainActivity
import io.weldelin.fornews.R
import io.weldelin.fornews.app
import io.weldelin.fornews.auth.ui.auths.LoginViewModel
import io.weldelin.fornews.auth.ui.main.AuthUiViewModel
import io.weldelin.fornews.auth.ui.main.AuthViewModel
import io.weldelin.fornews.developerinfo.eula.EulaModel
import io.weldelin.fornews.network.database.eulas.Eula
import io.weldelin.fornews.network.database.eulas.EulaDatabase
import io.weldelin.fornews.resetApp
import io.weldelin.fornews.shownTexts
import io.weldelin.fornews.signIn
import io.weldelin.fornews.waitFor
import io.weldelin.fornews.withoutExit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {
    /**
     * A getter rather than a stored value: each use goes through EulaDatabase.getInstance again,
     * so it never keeps an instance from an earlier test.
     */
    private val dao get() = EulaDatabase.getInstance(app).eulaDatabaseDao
    /**
     * Text of the most recent Toast, or null if none has been shown.
     */
    private val toast get() = ShadowToast.getTextOfLatestToast()

    @Before
    fun setUp() = resetApp()

    /**
     * setup() runs create, start, post-create, resume and visible, so the first screen's fragment
     * exists on return; asynchronous work still needs the looper.
     */
    private fun launch() = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
    private fun AuthActivity.destination() = findNavController(R.id.nav_host_fragment).currentDestination?.id
    private fun AuthActivity.at(id: Int) = waitFor("destination") { destination() == id }
    /**
     * The nav host's child fragment manager names the shown destination's fragment as primary, so
     * ViewModelProvider(screen()) reaches that screen's own view models.
     */
    private fun AuthActivity.screen() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.primaryNavigationFragment!!
    private fun AuthActivity.visibility(vararg ids: Int) = ids.map { findViewById<View>(it).visibility }

    /** The auth screen once its AuthViewModel has read the stored EULA row. */
    private fun AuthActivity.authScreenRead() = apply {
        at(R.id.authFragment)
        // ViewModelProvider returns the fragment's existing AuthViewModel, and waiting for a
        // non-null currentEULA keeps assertions from running before the stored row has been read.
        waitFor("EULA read") { ViewModelProvider(screen()).get(AuthViewModel::class.java).currentEULA.value != null }
    }

    private fun onAuthScreen(): AuthActivity {
        // Storing row 101 as accepted before launch keeps the activity on the auth screen; with no
        // row, launch goes to eulaFragment, as acceptingEulaStoresRowAndReturnsToAuthForGood
        // shows.
        runBlocking { dao.insert(Eula(101L, true)) }
        return launch().authScreenRead()
    }

    private fun AuthActivity.signInWith(result: Intent?) {
        findViewById<View>(R.id.auth_button).performClick()
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, request.intent.action)
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, result)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun opensOnAuthScreenAndShowsConsentFormUntilStatusChanges() {
        // With a form available and status REQUIRED, the activity must load and show a consent
        // form; each dismissal that leaves REQUIRED brings a new form, and OBTAINED ends the
        // cycle.
        UserMessagingPlatform.consentInformation.apply { isConsentFormAvailable = true; consentStatus = ConsentStatus.REQUIRED }
        val activity = onAuthScreen()
        assertTrue(shownTexts(activity.window.decorView).contains(app.getString(R.string.welcome_message_unauthed)))
        // Any exception from reading consentForm counts as not shown yet.
        waitFor("consent form") { runCatching { activity.consentForm.isShowing }.getOrDefault(false) }
        val first = activity.consentForm
        first.dismiss(ConsentStatus.REQUIRED)
        // Compared by identity: after a REQUIRED dismissal the shown form must be a new
        // ConsentForm, not the old one again.
        waitFor("form again") { activity.consentForm !== first && activity.consentForm.isShowing }
        val second = activity.consentForm
        second.dismiss(ConsentStatus.OBTAINED)
        waitFor("form loaded") { activity.consentForm !== second }
        // A form is still loaded after OBTAINED, but it must stay hidden.
        assertFalse(activity.consentForm.isShowing)
    }

    @Test
    fun acceptedEulaStaysAndMenuOpensEula() {
        val activity = onAuthScreen()
        assertEquals(R.id.authFragment, activity.destination())
        shadowOf(activity).clickMenuItem(R.id.eulaFragment)
        activity.at(R.id.eulaFragment)
    }

    @Test
    fun acceptingEulaStoresRowAndReturnsToAuthForGood() {
        val activity = launch()
        activity.at(R.id.eulaFragment)
        val box = activity.findViewById<CheckBox>(R.id.eula_check_box)
        val button = activity.findViewById<Button>(R.id.eula_button)
        assertEquals(listOf("I accept this License Agreement", "Unacceptable"), listOf(box.text, button.text).map { it.toString() })
        // The EULA screen inserts row 101 on its own; waiting for it keeps the clicks below from
        // racing that insert.
        waitFor("EULA row") { runBlocking { dao.get(101L) } != null }
        // Three clicks: checked, then unchecked (the button reads Disagreed), then checked again
        // (Accept & Continue), and the last state is stored as accepted.
        box.performClick()
        box.performClick()
        assertEquals("Disagreed", button.text)
        box.performClick()
        assertEquals("Accept & Continue", button.text)
        // Waiting for eulaAccepted first keeps the read below from running before the write.
        waitFor("accepted") { ViewModelProvider(activity.screen()).get(EulaModel::class.java).eulaAccepted.value == true }
        assertEquals(Eula(101L, true), runBlocking { dao.get(101L) })
        button.performClick()
        assertEquals(R.id.authFragment, activity.authScreenRead().destination())
        // A fresh launch with the stored row must open straight on the auth screen, so the
        // acceptance persists.
        assertEquals(R.id.authFragment, launch().authScreenRead().destination())
    }

    @Test
    fun signsInWithGoogleThenOut() {
        val activity = onAuthScreen()
        activity.signInWith(GoogleSignIn.pickAccount("ada@example.com", "Ada"))
        assertEquals("Welcome Ada", toast)
        val welcome = activity.findViewById<TextView>(R.id.welcome_text).text.toString()
        // Any of appFacts is accepted, so the test doesn't fix which fact follows the name.
        assertTrue(welcome, AuthUiViewModel().appFacts.any { welcome == "Welcome Ada! $it" })
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), activity.visibility(R.id.settings_btn, R.id.sign_out_button, R.id.auth_button))

        activity.findViewById<View>(R.id.sign_out_button).performClick()
        // Sign-out takes effect at once, but its toast appears only after the looper is idled.
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(app.getString(R.string.welcome_message_unauthed), activity.findViewById<TextView>(R.id.welcome_text).text)
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), activity.visibility(R.id.settings_btn, R.id.sign_out_button, R.id.auth_button))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Signed Out!", toast)

        // A name with a space and a percent sign must reach the welcome text unchanged.
        activity.signInWith(GoogleSignIn.pickAccount("max@example.com", "Max 100%"))
        assertTrue(activity.findViewById<TextView>(R.id.welcome_text).text.startsWith("Welcome Max 100%! "))
    }

    @Test
    fun signInFailures() {
        val activity = onAuthScreen()
        activity.signInWith(null)
        assertEquals("Google sign in failed", toast)
        activity.signInWith(Intent().putExtra("idToken", "forged"))
        assertTrue(toast, toast.startsWith("Authentication Failed. "))
        assertNull(FirebaseAuth.getInstance().currentUser)

        // With an update required, the click must show a toast and Play services' error dialog.
        GoogleApiAvailability.getInstance().status = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
        activity.findViewById<View>(R.id.auth_button).performClick()
        assertEquals("Please Update Google Play Services", toast)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    private fun musicMenu(): AuthActivity {
        // Signing in before launch makes settings_btn visible, and it leads to the music menu.
        signIn("Ada")
        val activity = onAuthScreen()
        activity.findViewById<View>(R.id.settings_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.musicMenuFragment, activity.destination())
        return activity
    }

    @Test
    fun musicMenuShowsInterstitialThenMusic() {
        val activity = musicMenu()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("Music Library Is Ready", toast)
        assertEquals(listOf(View.GONE, View.VISIBLE), activity.visibility(R.id.loading_spinner_music_menu, R.id.music_menu_button))
        activity.findViewById<View>(R.id.music_menu_button).performClick()
        val ad = InterstitialAd.showing!!
        // Closing the ad ends in the app's exit call, refused here as a SecurityException;
        // MainActivity must already have been started, because the exception cuts the handler
        // short.
        assertThrows(SecurityException::class.java) { withoutExit { ad.close() } }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun musicMenuTapWhileLoadingGoesToMusicAndFailedLoadShowsError() {
        failNextLoad = true
        val activity = musicMenu()
        // Tapping while the ad is still loading must go straight to MainActivity with a toast.
        withoutExit { activity.findViewById<View>(R.id.music_menu_button).performClick() }
        assertEquals("Enjoy The Music!", toast)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // After the failed load the button stays hidden and the network error is shown.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE),
            activity.visibility(R.id.loading_spinner_music_menu, R.id.music_menu_button, R.id.network_error_music_menu))
    }

    @Test
    fun drawerItemsOpenDeveloperInfo() {
        val activity = onAuthScreen()
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        fun open(id: Int): List<String> {
            // performIdentifierAction goes through the NavigationView's item listener, as a tap on
            // the drawer item would.
            menu.performIdentifierAction(id, 0)
            activity.at(id)
            return shownTexts(activity.window.decorView)
        }
        assertTrue(open(R.id.aboutUsFragment).contains(app.getString(R.string.about_us)))
        assertTrue(open(R.id.disclaimerFragment).contains(app.getString(R.string.disclaimer)))
        open(R.id.privacyPolicyFragment)
        // The privacy page is a WebView showing a bundled asset, and the asset is also read
        // directly to check its heading.
        val page = shadowOf(activity.findViewById<WebView>(R.id.web_view_privacy_policy)).lastLoadedUrl
        assertEquals("file:///android_asset/privacy_policy.html", page)
        assertTrue(app.assets.open("privacy_policy.html").reader().readText().contains("Privacy policy"))
        // Exact texts in shownTexts order, so a reordered or added view on that screen fails the
        // test.
        assertEquals(listOf("VERSION NAME: 2.0.6", app.getString(R.string.app_name), "io.weldelin.fornews", "CODE: 20006", "Version 2.0.6"),
            open(R.id.versionFragment))
    }

    @Test
    fun upOpensDrawerOnAuthScreenAndGoesBackElsewhere() {
        val activity = onAuthScreen()
        // On the auth screen, Up opens the drawer; from any other destination it navigates back to
        // auth.
        activity.onSupportNavigateUp()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // computeScroll stands for the frames that Robolectric doesn't draw.
        waitFor("drawer open") { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) }
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.aboutUsFragment)
        activity.at(R.id.aboutUsFragment)
        activity.onSupportNavigateUp()
        activity.at(R.id.authFragment)
    }

    @Test
    fun castOptionsProviderNamedInManifest() {
        val metaData = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
        // The class is named in manifest meta-data and built by reflection, so it needs a public
        // no-argument constructor.
        val provider = Class.forName(metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME")!!)
            .getDeclaredConstructor().newInstance() as OptionsProvider
        val options = provider.getCastOptions(app)
        assertEquals("CAST_RECEIVER_APP_ID", options.receiverApplicationId)
        assertTrue(options.stopReceiverApplicationWhenEndingSession)
        assertFalse(options.castMediaOptions!!.mediaSessionEnabled)
        assertNull(options.castMediaOptions!!.notificationOptions)
        assertNull(provider.getAdditionalSessionProviders(app))
    }

    @Test
    fun loginViewModelFollowsSignedInUser() {
        val seen = mutableListOf<String?>()
        // observeForever first delivers the current value (null, since nobody is signed in), then
        // each change: sign-in gives Ada and sign-out null again.
        LoginViewModel().firebaseUser.observeForever { seen += it?.displayName }
        signIn("Ada")
        FirebaseAuth.getInstance().signOut()
        assertEquals(listOf(null, "Ada", null), seen)
    }
}
