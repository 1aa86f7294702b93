/*
 * Puts an interstitial ad in front of entry to the music library. onCreateView builds the ad and
 * starts loading it. The listener then hides the spinner and reveals either the menu button or a
 * network error. Pressing the button goes through showInterstitial, which reloads an idle ad,
 * shows a loaded one, or goes straight to the music while a load is still running. Closing a shown
 * ad also leads to goToMusic.
 */
package io.weldelin.fornews.auth.tools

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.weldelin.fornews.MainActivity
import io.weldelin.fornews.auth.ui.auths.LoginViewModel
import io.weldelin.fornews.databinding.FragmentMusicMenuBinding

class MusicMenuFragment : Fragment() {

    companion object {
        //for The Interstitial Ad
        const val AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    }

    /**
     * Null until onCreateView builds it, and null again after destruction. showInterstitial
     * dereferences it with !!, and any exception from that is caught and recorded by the click
     * handler.
     */
    private var mInterstitialAd: InterstitialAd? = null
    private lateinit var binding: FragmentMusicMenuBinding
    private val loginViewModel: LoginViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentMusicMenuBinding.inflate(inflater)

        //INTERSTITIAL BUILDER
        try {
            // If building the ad throws, the exception is recorded and mInterstitialAd stays null.
            mInterstitialAd = InterstitialAd(activity).apply {
                adUnitId = AD_UNIT_ID

                //Loading Interstitial
                loadAd(AdRequest.Builder().build())

                /**
                 * Waiting For Loading Interstitial Ads
                 */
                adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        Toast.makeText(activity,"Music Library Is Ready", Toast.LENGTH_SHORT).show()
                        binding.loadingSpinnerMusicMenu.visibility = View.GONE
                        binding.musicMenuButton.visibility = View.VISIBLE
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        binding.loadingSpinnerMusicMenu.visibility = View.GONE
                        // On failure the error view takes the spinner's place. The error is both
                        // logged and recorded as an exception.
                        binding.networkErrorMusicMenu.visibility = View.VISIBLE
                        FirebaseCrashlytics.getInstance().log("Failed To Load Inters Ad: $loadAdError")
                        FirebaseCrashlytics.getInstance().recordException(Throwable(loadAdError.toString()))
                    }

                    override fun onAdClosed() {
                        //After the ad is closed, the user enters the Music Library
                        goToMusic()
                    }
                }
            }
        } catch (e : Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }


        //launch to the next menu
        binding.musicMenuButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                try {
                    //now Showing the Interstitial
                    showInterstitial()
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        })
        return binding.root
    }

    /**
     * Clearing the reference lets the ad and its listener, which touches this fragment's binding,
     * be released along with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mInterstitialAd = null
    }

    override fun onDestroy() {
        mInterstitialAd = null
        super.onDestroy()
    }

    /**
     * There are three outcomes. If the ad is neither loading nor loaded, a new load starts and
     * nothing navigates, so the user must tap again. If it is loaded, the ad is shown, and
     * navigation follows from onAdClosed. If it is still loading, a toast appears and navigation
     * happens at once.
     */
    private fun showInterstitial() {
        // Reload the ad if it is neither loading nor loaded.
        if (!mInterstitialAd!!.isLoading && !mInterstitialAd!!.isLoaded) {
            mInterstitialAd!!.loadAd(AdRequest.Builder().build())
            return
        }
        // Show the ad if it's ready. Otherwise toast and go to the music.
        if (mInterstitialAd!!.isLoaded) {
            //now showing the interstitial
            mInterstitialAd!!.show()
        } else {
            Toast.makeText(activity, "Enjoy The Music!", Toast.LENGTH_SHORT).show()
            goToMusic()
        }
    }

    /**
     * Starts MainActivity as a new task, then finishes the hosting activity.
     */
    private fun goToMusic() {
        val intent = Intent(activity, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity?.startActivity(intent)
        activity?.finish()
        Runtime.getRuntime().exit(0)
    }
}
