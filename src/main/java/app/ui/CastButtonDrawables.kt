/*
 * Loads the cast button's enabled-route drawable from the MediaRouter theme, so it matches the
 * look of the platform media route button.
 */
package app.ui

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.view.ContextThemeWrapper
import com.tvp.vodtv.mobile.R

object CastButtonDrawables {
    fun loadCastButtonDrawable(context: Context): Drawable? {
        val castCtxWrapper = ContextThemeWrapper(context, R.style.Theme_MediaRouter)
        val styledAttributes = castCtxWrapper.obtainStyledAttributes(
            null,
            R.styleable.MediaRouteButton,
            R.attr.mediaRouteButtonStyle,
            0
        )
        // This gives null when the style does not set the attribute.
        val drawable = styledAttributes.getDrawable(R.styleable.MediaRouteButton_externalRouteEnabledDrawable)
        // The drawable is read before recycle because a recycled TypedArray cannot be read again.
        styledAttributes.recycle()
        return drawable
    }
}
