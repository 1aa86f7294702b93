// Stand-in for Firebase Auth: one signed-in user in memory; a credential is good only for an ID token
// that the Google Sign-In stand-in issued.
package com.google.firebase.auth

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.tasks.Task

class FirebaseUser(val displayName: String?, val email: String?)

class AuthResult(val user: FirebaseUser)

class AuthCredential(val idToken: String)

object GoogleAuthProvider {
    fun getCredential(idToken: String, accessToken: String?) = AuthCredential(idToken)
}

class FirebaseAuth private constructor() {
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    var currentUser: FirebaseUser? = null
        private set
    private val listeners = mutableListOf<AuthStateListener>()

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners += listener
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners -= listener
    }

    fun signOut() = setUser(null)

    /**
     * Signs in and notifies listeners synchronously, before returning a finished Task; the real
     * call completes later.
     */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val account = GoogleSignIn.issued[credential.idToken]
            ?: return Task(null, Exception("The supplied auth credential is malformed or has expired."))
        setUser(FirebaseUser(account.displayName, account.email))
        return Task(AuthResult(currentUser!!), null)
    }

    private fun setUser(user: FirebaseUser?) {
        currentUser = user
        listeners.toList().forEach { it.onAuthStateChanged(this) }
    }

    companion object {
        private val instance = FirebaseAuth()
        fun getInstance() = instance
    }
}
