/*
 * Lets an ImageView show a drawable resource, loaded with ContextCompat from the view's own
 * context.
 */
package player.imageview

import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

fun ImageView.setDrawableRes(@DrawableRes drawableRes: Int) {
    setImageDrawable(ContextCompat.getDrawable(context, drawableRes))
}
