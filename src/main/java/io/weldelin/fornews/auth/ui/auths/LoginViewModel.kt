/*
 * Keeps one FirebaseUserLiveData for the view model's life, so observers share it across
 * configuration changes.
 */
package io.weldelin.fornews.auth.ui.auths

import androidx.lifecycle.ViewModel
import io.weldelin.fornews.auth.tools.FirebaseUserLiveData

/** The signed-in Firebase user, or null, for the screens open to signed-in users. */
class LoginViewModel : ViewModel() {
    val firebaseUser = FirebaseUserLiveData()
}
