/*
 * Displays the layout behind FragmentDisclaimerBinding: onCreateView inflates the generated
 * binding and returns its root, with no state, listeners or data loading involved.
 */
package io.weldelin.fornews.developerinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.weldelin.fornews.databinding.FragmentDisclaimerBinding

class DisclaimerFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = FragmentDisclaimerBinding.inflate(inflater)

        return binding.root
    }

}
