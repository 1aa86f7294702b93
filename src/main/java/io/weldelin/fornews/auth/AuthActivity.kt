/*
 * Hosts the authentication screens. On creation it configures and starts the Mobile Ads SDK,
 * inflates the data-bound layout, and connects the navigation host's controller to both the action
 * bar and the drawer's navigation view. It then asks the User Messaging Platform for fresh consent
 * information. When a consent form is available, loadForm loads it and shows it while consent is
 * REQUIRED. Failures from either consent step are logged and recorded to Crashlytics instead of
 * being thrown.
 */
package io.weldelin.fornews.auth

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.multidex.MultiDex
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.weldelin.fornews.R
import io.weldelin.fornews.databinding.ActivityAuthBinding

class AuthActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate from the binding and read again by onSupportNavigateUp, so Up
     * navigation depends on onCreate having run.
     */
    private lateinit var drawerLayout : DrawerLayout

    //Init consentForm OBJ
    lateinit var consentForm: ConsentForm //Our consentForm
    /**
     * Set in onCreate before the update request is sent, and read by loadForm, so loadForm must
     * not be called before onCreate.
     */
    lateinit var consentInformation: ConsentInformation

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed here, at the earliest hook, so that classes from secondary dex files can be
        // loaded before onCreate runs any setup.
        MultiDex.install(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Init Ads at the start of the app
        MobileAds.setRequestConfiguration(RequestConfiguration.Builder()
            .build())
        MobileAds.initialize(this)
        val binding : ActivityAuthBinding = DataBindingUtil.setContentView<ActivityAuthBinding>(this, R.layout.activity_auth)

        // The !! makes a layout without nav_host_fragment fail right away at startup.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        val navController = navHostFragment.findNavController()
        drawerLayout = binding.drawerLayout

        //Setup ActionBar Options
        setupActionBarWithNavController(navController, drawerLayout)
        //Setup NavigationView
        binding.navView.setupWithNavController(navController)

        //Init consent request parameters
        val params = ConsentRequestParameters.Builder()
            .build()


        //for check if user Tagged for under age of consent
        params.isTagForUnderAgeOfConsent

        // Update user consent information.
        consentInformation = UserMessagingPlatform.getConsentInformation(this)

        // Both listeners run asynchronously after onCreate returns. A form is loaded only when the
        // update succeeds and reports that a form is available.
        consentInformation.requestConsentInfoUpdate(this, params, ConsentInformation.OnConsentInfoUpdateSuccessListener {
            if (consentInformation.isConsentFormAvailable) { //consent form IS available
                loadForm()
            }
            Log.i("FirebasePerformance", "ConsentForm is NOT Available")
        }, ConsentInformation.OnConsentInfoUpdateFailureListener { requestError ->
            // Handle Failure of info
            FirebaseCrashlytics.getInstance().log("Error Message:" + requestError.message + "\n" + "Error Code:" + requestError.errorCode)
            // Wraps the error text in a Throwable so that Crashlytics records it as a non-fatal
            // issue next to the log line above.
            FirebaseCrashlytics.getInstance().recordException(Throwable(requestError.toString()))
        })
    }


    /**
     * Loads the form and shows it if consent is still REQUIRED. The dismissal callback calls
     * loadForm again, so each dismissal loads a fresh form into consentForm. The form keeps
     * reappearing until the status is no longer REQUIRED.
     */
    fun loadForm() {
        UserMessagingPlatform.loadConsentForm(this, UserMessagingPlatform.OnConsentFormLoadSuccessListener { loadedForm ->
            consentForm = loadedForm
            if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                FirebaseCrashlytics.getInstance().log("ConsentForm is WAS Available")
                consentForm.show(this@AuthActivity, ConsentForm.OnConsentFormDismissedListener {
                    loadForm()
                })
            }
            Log.i("FirebasePerformance", "ConsentForm is not required")
        }, UserMessagingPlatform.OnConsentFormLoadFailureListener { loadError ->
            FirebaseCrashlytics.getInstance().log("Error Message:" + loadError.message + "\n" + "Error Code:" + loadError.errorCode)
            // A load failure ends the cycle, and no form is shown.
            FirebaseCrashlytics.getInstance().recordException(Throwable(loadError.toString()))
        }
        )
    }

    /**
     * NavigationUI either pops the back stack or, at a top-level destination, opens drawerLayout.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        return NavigationUI.navigateUp(navController, drawerLayout)
    }

}
