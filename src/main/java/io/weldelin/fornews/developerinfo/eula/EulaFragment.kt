/*
 * Shows the EULA screen. The checkbox text and the button label come from EulaModel LiveData,
 * ticking the box reports to the model, and the button goes to the auth screen only after the
 * model records acceptance. The model is built over the EULA Room DAO and loads its data in a
 * coroutine bound to the fragment's view.
 */
package io.weldelin.fornews.developerinfo.eula

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import io.weldelin.fornews.R
import io.weldelin.fornews.databinding.FragmentEulaBinding
import io.weldelin.fornews.network.database.eulas.EulaDatabase
import kotlinx.coroutines.launch

class EulaFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentEulaBinding.inflate(inflater)
        // requireNotNull throws if the fragment is not attached. The database is opened with the
        // application, not the activity.
        val application = requireNotNull(activity).application
        val dataSource = EulaDatabase.getInstance(application).eulaDatabaseDao
        // Scoped to this fragment, so the model survives recreation of the view but is cleared
        // with the fragment.
        val eulaModel = ViewModelProvider(this, EulaModelFactory(dataSource, application)).get(EulaModel::class.java)

        eulaModel.eulaTextView.observe(viewLifecycleOwner) { binding.eulaCheckBox.text = it }
        eulaModel.eulaButtonText.observe(viewLifecycleOwner) { binding.eulaButton.text = it }
        // The load runs in the view's lifecycle scope, so it is cancelled if the view is destroyed
        // first.
        viewLifecycleOwner.lifecycleScope.launch { eulaModel.getEula() }

        binding.eulaCheckBox.setOnCheckedChangeListener { _, checked -> eulaModel.hasAcceptedEula(checked) }
        // goToAuth pops the old auth screen too, so a new AuthViewModel reads the stored row again.
        binding.eulaButton.setOnClickListener {
            // A tap does nothing while the box is unticked or acceptance has not been set yet.
            if (eulaModel.eulaAccepted.value == true) findNavController().navigate(R.id.goToAuth)
        }
        return binding.root
    }
}
