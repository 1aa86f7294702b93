/*
 * Loads a stored Eula record by a fixed key when the view model is created and publishes it as
 * LiveData, so the screen can read whether the user accepted it.
 */
package io.weldelin.fornews.auth.ui.main

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.weldelin.fornews.network.database.eulas.Eula
import io.weldelin.fornews.network.database.eulas.EulaDatabaseDao
import kotlinx.coroutines.launch

/**
 * Viewmodel for Auths
 */

class AuthViewModel(private val databaseDao: EulaDatabaseDao, application: Application)
    : AndroidViewModel(application) {

    private val _currentEULA = MutableLiveData<Eula>()
    val currentEULA: LiveData<Eula>
        get() = _currentEULA



    init {
        // Runs in viewModelScope, so it is cancelled when the view model is cleared; an exception
        // goes to Crashlytics and leaves currentEULA unset.
        viewModelScope.launch {
            try {
                _currentEULA.value = databaseDao.get(101L)
                Log.i("FirebasePerformance", "AuthViewModel got \"${_currentEULA.value?.userAccepted}\" for EULA")
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

}
