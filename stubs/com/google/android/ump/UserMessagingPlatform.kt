// Stand-in for the UMP consent SDK: no form is available and no consent is required unless a test says so;
// a test's call to dismiss stands for the user closing the shown form.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class FormError(val errorCode: Int, val message: String)

class ConsentRequestParameters private constructor(val isTagForUnderAgeOfConsent: Boolean) {
    class Builder {
        fun build() = ConsentRequestParameters(false)
    }
}

class ConsentInformation internal constructor() {
    enum class ConsentStatus { UNKNOWN, NOT_REQUIRED, REQUIRED, OBTAINED }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }

    var isConsentFormAvailable = false
    var consentStatus = ConsentStatus.UNKNOWN

    fun requestConsentInfoUpdate(activity: Activity, params: ConsentRequestParameters,
                                 onSuccess: OnConsentInfoUpdateSuccessListener,
                                 onFailure: OnConsentInfoUpdateFailureListener) {
        // Always succeeds on the next main-looper turn and ignores the parameters and onFailure;
        // the real SDK asks the consent server and can fail.
        Handler(Looper.getMainLooper()).post { onSuccess.onConsentInfoUpdateSuccess() }
    }
}

class ConsentForm internal constructor() {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed()
    }

    private var onDismissed: OnConsentFormDismissedListener? = null
    val isShowing get() = onDismissed != null

    /**
     * Only records the listener, so isShowing turns true; the real form is drawn.
     */
    fun show(activity: Activity, listener: OnConsentFormDismissedListener) {
        onDismissed = listener
    }

    /** The user closes the form, leaving the consent status as given. */
    fun dismiss(status: ConsentInformation.ConsentStatus) {
        UserMessagingPlatform.consentInformation.consentStatus = status
        onDismissed?.also { onDismissed = null }?.onConsentFormDismissed()
    }
}

object UserMessagingPlatform {
    fun interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(form: ConsentForm)
    }

    fun interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure(error: FormError)
    }

    val consentInformation = ConsentInformation()

    fun getConsentInformation(context: Context) = consentInformation

    fun loadConsentForm(context: Context, onSuccess: OnConsentFormLoadSuccessListener,
                        onFailure: OnConsentFormLoadFailureListener) {
        Handler(Looper.getMainLooper()).post {
            if (consentInformation.isConsentFormAvailable) onSuccess.onConsentFormLoadSuccess(ConsentForm())
            else onFailure.onConsentFormLoadFailure(FormError(2, "No available form."))
        }
    }
}
