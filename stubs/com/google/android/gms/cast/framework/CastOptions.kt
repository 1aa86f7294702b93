// Stand-in for the Cast framework: the options that an OptionsProvider hands it.
package com.google.android.gms.cast.framework

import android.content.Context
import com.google.android.gms.cast.framework.media.CastMediaOptions

interface OptionsProvider {
    fun getCastOptions(context: Context): CastOptions
    fun getAdditionalSessionProviders(context: Context): MutableList<SessionProvider>?
}

/**
 * Empty in this stub, while the Cast framework's SessionProvider takes a context and category and
 * creates sessions.
 */
abstract class SessionProvider

class CastOptions private constructor(
    val receiverApplicationId: String?,
    val castMediaOptions: CastMediaOptions?,
    val stopReceiverApplicationWhenEndingSession: Boolean
) {
    class Builder {
        private var receiverApplicationId: String? = null
        private var castMediaOptions: CastMediaOptions? = null
        private var stopReceiver = false
        fun setReceiverApplicationId(id: String) = apply { receiverApplicationId = id }
        fun setCastMediaOptions(options: CastMediaOptions) = apply { castMediaOptions = options }
        fun setStopReceiverApplicationWhenEndingSession(stop: Boolean) = apply { stopReceiver = stop }
        fun build() = CastOptions(receiverApplicationId, castMediaOptions, stopReceiver)
    }
}
