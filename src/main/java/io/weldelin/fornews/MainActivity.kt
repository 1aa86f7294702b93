/*
 * Shows media lists as fragments that fill the content area, driven by two LiveData streams of the
 * view model. The root id opens the first list, and each navigation request opens another list
 * over it. Every fragment is tagged with its media id, which is also how an already shown list is
 * recognised.
 */
package io.weldelin.fornews

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import io.weldelin.fornews.fragments.MediaItemFragment
import io.weldelin.fornews.utils.InjectorUtils
import io.weldelin.fornews.viewmodels.MainActivityViewModel

/** The music library: the root list once the service is connected, and a new list for each album opened. */
class MainActivity : AppCompatActivity() {

    private val viewModel: MainActivityViewModel by viewModels {
        InjectorUtils.provideMainActivityViewModel(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null root id, meaning not connected yet, is ignored. The root list is not put on the
        // back stack, so Back never returns to an empty screen under it.
        viewModel.rootMediaId.observe(this) { rootId -> rootId?.let { showList(it, false) } }
        viewModel.navigateToMediaItem.observe(this) { showList(it, true) }
    }

    private fun showList(mediaId: String, addToBackStack: Boolean) {
        // If the manager already knows a fragment with this tag, the list exists and nothing is
        // added. For example, a root id emitted again after reconnecting does not stack a second
        // root list.
        if (supportFragmentManager.findFragmentByTag(mediaId) != null) return
        val transaction = supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, MediaItemFragment.newInstance(mediaId), mediaId)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }
}
