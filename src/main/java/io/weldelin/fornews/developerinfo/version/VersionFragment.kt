/*
 * Builds the version screen. It gets a VersionViewModel from VersionViewModelFactory using the
 * application, binds it to the inflated layout and titles the action bar from a string resource.
 */
package io.weldelin.fornews.developerinfo.version

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import io.weldelin.fornews.R
import io.weldelin.fornews.databinding.FragmentVersionBinding

class VersionFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // requireNotNull throws if the fragment has no activity, so this only works while the
        // fragment is attached.
        val application = requireNotNull(activity).application
        val viewModelFactory = VersionViewModelFactory(application)
        val versionViewModel: VersionViewModel by lazy {
            ViewModelProvider(this@VersionFragment, viewModelFactory).get(VersionViewModel::class.java)
        }
        val binding: FragmentVersionBinding = FragmentVersionBinding.inflate(inflater)

        // Lets LiveData-bound views in the layout update, and stop updating, with the view's
        // lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.versionViewModelVariable = versionViewModel

        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.version_title, "2.0.6")
        return binding.root
    }
}
