package io.weldelin.fornews.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import io.weldelin.fornews.MainActivity
import io.weldelin.fornews.MediaItemAdapter
import io.weldelin.fornews.databinding.FragmentMediaitemListBinding
import io.weldelin.fornews.utils.InjectorUtils
import io.weldelin.fornews.viewmodels.MainActivityViewModel
import io.weldelin.fornews.viewmodels.MediaItemFragmentViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The full class name prefix keeps this argument key distinct within the bundle.
 */
private const val MEDIA_ID_ARG = "io.weldelin.fornews.fragments.MediaItemFragment.MEDIA_ID"

/**
 * A Fragment that lists the media items under a given media ID.
 */
class MediaItemFragment : Fragment() {
    /**
     * Scoped to the activity, so item clicks reach the same view model the activity and other
     * fragments share.
     */
    private val mainActivityViewModel: MainActivityViewModel by activityViewModels {
        InjectorUtils.provideMainActivityViewModel(requireContext())
    }

    private val mediaItemFragmentViewModel: MediaItemFragmentViewModel by viewModels {
        // mediaId is read only when this view model is first accessed, so it must be assigned
        // before the first access.
        InjectorUtils.provideMediaItemFragmentViewModel(requireContext(), mediaId)
    }
    private lateinit var mAdViewBanner: AdView

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    private val listAdapter = MediaItemAdapter {
        mainActivityViewModel.mediaItemClicked(it)
    }



    //Adaptive banner sizing//
    private fun getAdSize(): AdSize {
        // Determine the screen width to use for the ad width.
        val displayMetrics = DisplayMetrics()
        // Retrieve metrics for this Activity's window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity?.display?.apply {
                this.getRealMetrics(displayMetrics)
            }
        } else {
            @Suppress("DEPRECATION")
            activity?.windowManager?.defaultDisplay?.apply {
                this.getMetrics(displayMetrics)
            }
        }


        val density = displayMetrics.density

        // Called from onCreateView, before layout, so the container width is usually 0 here and
        // the screen width is used instead.
        var adWidthPixels = binding.adViewBanner.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = displayMetrics.widthPixels.toFloat()
        }
        // Converts pixels to dp, e.g. 1080 px at density 2.75 gives 392 dp.
        val adWidth = (adWidthPixels / density).toInt()


        // Get the anchored adaptive banner ad size for the current orientation.

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                activity,
                adWidth
        )
    }

    internal lateinit var binding: FragmentMediaitemListBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentMediaitemListBinding.inflate(inflater)

        // The AdView is created in code and placed inside the adViewBanner container, whose width
        // getAdSize measures.
        mAdViewBanner = AdView(activity)
        binding.adViewBanner.addView(mAdViewBanner)



        val userEmail = FirebaseAuth.getInstance().currentUser?.email

        firebaseAnalytics = Firebase.analytics


        // The user_email parameter is added only when a signed-in user has an email.
        firebaseAnalytics.logEvent("media_item_fragment") {
            if (userEmail != null) {
                param("user_email", userEmail)
            }
        }




        //Load AdMob banner//
        loadBanner()

        return binding.root
    }




    /** Sets up and loads the AdMob banner.
     */
    @SuppressLint("MissingPermission")
    private fun loadBanner() {

        //Real app ads//
        mAdViewBanner.adUnitId = AD_UNIT_ID

        // Determine the ad size and request the ad.
        mAdViewBanner.adSize = getAdSize()

        // Initiate a generic request to load the ad
        val adRequest = AdRequest.Builder().build()

        mAdViewBanner.loadAd(adRequest)

        mAdViewBanner.adListener = (object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                FirebaseCrashlytics.getInstance().log("Failed To Load AdBanner: $loadAdError")
                FirebaseCrashlytics.getInstance().recordException(Throwable(loadAdError.toString()))
            }
        })
    }




    private lateinit var mediaId: String

    /**
     * Waits 5 seconds, then starts MainActivity, finishes the given activity and ends the process.
     * Any exception from these steps is recorded in Crashlytics instead of being thrown.
     */
    suspend fun returnToMusicMenu(context: Activity) {
        val duration = 5000L

        delay(duration)
        try {
            val intent = Intent(activity, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            context.finish();
            Runtime.getRuntime().exit(0);
        } catch (exception: Exception){
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }

    fun toastMessage() {
        Toast.makeText(activity,
            "NETWORK ERROR",
            Toast.LENGTH_SHORT
        )
            .show()
    }


    private fun toastMusic() {
        Toast.makeText(activity,
            "NO TRACKS AVAILABLE",
            Toast.LENGTH_SHORT
        )
            .show()
    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)

        // A non-null but empty arguments bundle only shows the toast and returns; any other
        // bundle goes to the else branch.
        if (this.arguments != null && this.arguments?.isEmpty() == true) {


            toastMusic()
            return

        }
        else {
            // Without a MEDIA_ID_ARG string this returns early, so no observers are attached and the
            // list gets no adapter.
            mediaId = arguments?.getString(MEDIA_ID_ARG) ?: return





        }

        mediaItemFragmentViewModel.mediaItems.observe(viewLifecycleOwner) {
            listAdapter.submitList(it)
        }

        mediaItemFragmentViewModel.networkError.observe(viewLifecycleOwner) { hasError ->
            if (hasError) {
                binding.loadingSpinner.visibility = View.GONE
                binding.networkError.visibility = View.VISIBLE
                toastMessage()


                // Restart the app from the main screen after a short delay
                GlobalScope.launch(Dispatchers.Main) {
                    // If the fragment is not attached when the coroutine starts, no relaunch
                    // happens.
                    activity?.let { returnToMusicMenu(it) }
                }
            }
            else {
                binding.networkError.visibility = View.GONE
            }
        }
        binding.list.adapter = listAdapter

    }



    /**
     * mAdViewBanner is lateinit, so if onCreateView never ran, these lifecycle calls throw, and
     * the exception message is logged rather than crashing.
     */
    override fun onPause() {
       try{
        mAdViewBanner.pause()
       } catch (exception: Exception){
        exception.message?.let {FirebaseCrashlytics.getInstance().log(it)} // Log the exception message
    }
        super.onPause()
    }
    override fun onResume() {
        super.onResume()
        try{
            mAdViewBanner.resume()
        } catch (exception: Exception){
            exception.message?.let {FirebaseCrashlytics.getInstance().log(it)} // Log the exception message
        }
    }
    override fun onDestroy() {
        try{
            mAdViewBanner.destroy()
        } catch (exception: Exception){
        exception.message?.let {FirebaseCrashlytics.getInstance().log(it)} // Log the exception message
    }
        super.onDestroy()
    }


    companion object {
        private const val AD_UNIT_ID =
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

        /**
         * Stores the ID under the same MEDIA_ID_ARG key that onActivityCreated reads back.
         */
        fun newInstance(mediaId: String) =
            MediaItemFragment().apply { arguments = Bundle().apply { putString(MEDIA_ID_ARG, mediaId) } }
    }
}
