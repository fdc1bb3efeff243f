/*
 * Reports Android device details from Build constants, secure settings and package-manager
 * features. The TV and large-screen checks run lazily once per instance and are then reused by
 * platform and deviceType.
 */
package app.device.android

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.provider.Settings
import app.device.DeviceInfo
import java.util.Locale

class AndroidDeviceInfo(val context: Context) : DeviceInfo {
    /**
     * Counts as a TV if any one of these four system features is declared.
     */
    private val tvCheck by lazy { with(context.packageManager) {
        hasSystemFeature(PackageManager.FEATURE_LIVE_TV)
                || hasSystemFeature("com.google.android.tv")
                || hasSystemFeature("android.hardware.type.television")
                || hasSystemFeature("android.software.leanback")
    } }

    /**
     * Reads the system-wide configuration rather than the context's own resources.
     */
    private val largeScreenCheck by lazy {
        Resources.getSystem().configuration.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE)
    }

    /**
     * Strips the manufacturer in its given, lower-case and upper-case forms, then trims; e.g.
     * manufacturer "Xyz" and model "XYZ Phone 5" gives "Phone 5". Other mixed-case spellings stay
     * in the result.
     */
    fun removeManufacturer(manufacturer: String): String {
        return Build.MODEL
            .replace(manufacturer, "")
            .replace(manufacturer.lowercase(Locale.ROOT), "")
            .replace(manufacturer.uppercase(Locale.ROOT), "")
            .trim { it <= ' ' }
    }

    @get:SuppressLint("HardwareIds")
    val androidId: String?
        get() = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * Falls back to an empty string when ANDROID_ID is null.
     */
    override val deviceId: String
        get() = androidId ?: ""

    override val platform: String
        get() = if (isTv) "ANDROID_TV" else "ANDROID"

    override val manufacturer: String
        get() = Build.MANUFACTURER

    override val osName: String
        get() = "Android"

    override val osVersion: String
        get() = Build.VERSION.RELEASE

    override val model: String
        get() = removeManufacturer(manufacturer)

    /**
     * The TV check wins over the tablet check, so a large-screen TV reports "TV".
     */
    override val deviceType: String
        get() = if (isTv) "TV" else if (isTablet) "TABLET" else "PHONE"

    val isTablet: Boolean
        get() = largeScreenCheck

    val isTv: Boolean
        get() = tvCheck
}
