package app.ui

import android.content.res.Resources
import com.tvp.vodtv.mobile.R

/**
 * Reads the tablet flag from the app's resources on every access, without caching it.
 */
object DeviceTypes {
    fun getAppResources(): Resources {
        return AppResourceAccess.appResources
    }

    val isTablet: Boolean
        get() = getAppResources().getBoolean(R.bool.is_tablet)
}
