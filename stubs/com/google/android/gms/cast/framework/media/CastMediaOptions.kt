// Stand-in for the Cast framework's media options.
package com.google.android.gms.cast.framework.media

/**
 * Empty here, unlike the Cast framework's NotificationOptions, which holds notification settings.
 */
class NotificationOptions

class CastMediaOptions private constructor(val mediaSessionEnabled: Boolean, val notificationOptions: NotificationOptions?) {
    class Builder {
        private var mediaSessionEnabled = true
        private var notificationOptions: NotificationOptions? = NotificationOptions()
        fun setMediaSessionEnabled(enabled: Boolean) = apply { mediaSessionEnabled = enabled }
        fun setNotificationOptions(options: NotificationOptions?) = apply { notificationOptions = options }
        fun build() = CastMediaOptions(mediaSessionEnabled, notificationOptions)
    }
}
