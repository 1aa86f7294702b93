/*
 * Shows an HTML page packaged in the app's assets inside the layout's WebView, and returns the
 * binding root as the fragment's view.
 */
package io.weldelin.fornews.developerinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.weldelin.fornews.databinding.FragmentPrivacyPolicyBinding

class PrivacyPolicyFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = FragmentPrivacyPolicyBinding.inflate(inflater)

        binding.webViewPrivacyPolicy.loadUrl("file:///android_asset/privacy_policy.html")

        return binding.root
    }
}
