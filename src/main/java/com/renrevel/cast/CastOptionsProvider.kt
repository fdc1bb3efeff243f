/*
 * Supplies the Google Cast configuration that the Cast framework reads when its shared CastContext
 * is first created, as MainActivity does in onCreate. The media options point both the
 * notification and the expanded controller at RNGCExpandedControllerActivity.
 */
package com.renrevel.cast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.reactnative.googlecast.RNGCExpandedControllerActivity

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        // Tapping the media notification opens the same activity that serves as the expanded
        // controller.
        val notificationOptions = NotificationOptions.Builder()
                .setTargetActivityClassName(RNGCExpandedControllerActivity::class.java.name)
                .build()
        val mediaOptions = CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(RNGCExpandedControllerActivity::class.java.name).build()
        return CastOptions.Builder()
                .setReceiverApplicationId("CAST_APP_ID_PLACEHOLDER")
                .setCastMediaOptions(mediaOptions)
                .build()
    }

    /**
     * Returning null registers no session providers beyond the default Cast one.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
}
