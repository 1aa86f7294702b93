// Stand-in for Firebase Analytics: each event and its parameters go to the log.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics internal constructor() {
    /**
     * Logs only; nothing is sent.
     */
    fun logEvent(name: String, params: Bundle) {
        Log.i("FirebaseAnalytics", "$name ${params.keySet().associateWith { params.getString(it) }}")
    }
}
