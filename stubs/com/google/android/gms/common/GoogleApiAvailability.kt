// Stand-in for Google Play services' availability check: SUCCESS unless a test sets another status.
package com.google.android.gms.common

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context

object ConnectionResult {
    const val SUCCESS = 0
    const val SERVICE_MISSING = 1
    const val SERVICE_VERSION_UPDATE_REQUIRED = 2
}

class GoogleApiAvailability private constructor() {
    var status = ConnectionResult.SUCCESS

    fun isGooglePlayServicesAvailable(context: Context?) = status

    fun isUserResolvableError(result: Int) =
        result == ConnectionResult.SERVICE_MISSING || result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED

    /**
     * A bare message dialog; the real one offers Play services' own fix.
     */
    fun getErrorDialog(activity: Activity?, result: Int, requestCode: Int): Dialog =
        AlertDialog.Builder(activity).setMessage("Google Play services needs an update ($result)").create()

    companion object {
        private val instance = GoogleApiAvailability()
        fun getInstance() = instance
    }
}
