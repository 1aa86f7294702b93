/*
 * Supplies EulaModel instances to a ViewModelProvider, passing in the DAO and Application given to
 * this factory's constructor; a request for any class that EulaModel cannot be assigned to throws
 * IllegalArgumentException.
 */
package io.weldelin.fornews.developerinfo.eula

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import io.weldelin.fornews.network.database.eulas.EulaDatabaseDao

class EulaModelFactory (private val dataSource: EulaDatabaseDao, private val application: Application) :
        ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(EulaModel::class.java)) {// modelClass is EulaModel or one of its supertypes
            return EulaModel(dataSource, application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
