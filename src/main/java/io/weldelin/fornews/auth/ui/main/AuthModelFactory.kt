/*
 * Builds an AuthViewModel from the EULA DAO and Application it holds, so a ViewModelProvider can
 * create that view model with constructor arguments.
 */
package io.weldelin.fornews.auth.ui.main

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import io.weldelin.fornews.network.database.eulas.EulaDatabaseDao

/**
 * ViewModel factory to get AuthViewModel instance
 */
class AuthModelFactory(
    private val dataSource: EulaDatabaseDao,
    private val application: Application) : ViewModelProvider.Factory {
    @Suppress("unchecked_cast")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype of AuthViewModel; any other class throws.
        if (modelClass.isAssignableFrom(AuthViewModel::class.java)) {
            return AuthViewModel(dataSource, application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
