/*
 * Builds VersionViewModel with the Application, which the provider's default factory cannot pass;
 * any class not assignable from VersionViewModel throws IllegalArgumentException.
 */
package io.weldelin.fornews.developerinfo.version

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

@Suppress("UNCHECKED_CAST")
class VersionViewModelFactory(private val application: Application) : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(VersionViewModel::class.java)) {
            return VersionViewModel(application) as T
        }
        throw IllegalArgumentException("Can't create VersionViewModel class.")
    }

}
