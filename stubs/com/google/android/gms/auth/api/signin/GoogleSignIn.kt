// Stand-in for Google Sign-In: the account picker is the test's call to pickAccount, which issues the ID token.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import java.util.UUID

class GoogleSignInAccount(val id: String?, val idToken: String?, val email: String?, val displayName: String?)

class GoogleSignInOptions private constructor() {
    class Builder(options: GoogleSignInOptions) {
        fun requestIdToken(id: String) = this
        fun requestEmail() = this
        fun build() = GoogleSignInOptions()
    }

    companion object {
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}

class GoogleSignInClient internal constructor() {
    val signInIntent = Intent(GoogleSignIn.ACTION_SIGN_IN)
    /**
     * Both return an already finished, successful Task and change nothing, while the real client
     * signs the account out or revokes access.
     */
    fun signOut() = Task<Void?>(null, null)
    fun revokeAccess() = Task<Void?>(null, null)
}

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    private const val SIGN_IN_CANCELLED = 12501
    val issued = mutableMapOf<String, GoogleSignInAccount>()

    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient()

    /** The result Intent of the user picking this account. */
    fun pickAccount(email: String, displayName: String): Intent {
        val account = GoogleSignInAccount(UUID.randomUUID().toString(), UUID.randomUUID().toString(), email, displayName)
        issued[account.idToken!!] = account
        return Intent().putExtra("id", account.id).putExtra("idToken", account.idToken)
            .putExtra("email", email).putExtra("displayName", displayName)
    }

    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val token = data?.getStringExtra("idToken") ?: return Task(null, ApiException(SIGN_IN_CANCELLED))
        return Task(GoogleSignInAccount(data.getStringExtra("id"), token,
            data.getStringExtra("email"), data.getStringExtra("displayName")), null)
    }
}
