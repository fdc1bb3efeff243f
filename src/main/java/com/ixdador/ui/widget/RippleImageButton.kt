/*
 * Image button whose press feedback is an oval ripple carried inside the image drawable rather
 * than in the view background. setImageDrawable wraps each non-null image in a RippleDrawable
 * whose content is that image, whose mask is a new oval from createOvalDrawable and whose colour
 * comes from rippleColor.
 */
package com.ixdador.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import app.resources.UiColors
import androidx.appcompat.widget.AppCompatImageButton

class RippleImageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageButton(context, attrs, defStyle) {

    /**
     * A getter, so the colour resource is looked up again from the context on every wrap.
     */
    private val rippleColor: Int
        get() = ContextCompat.getColor(context, UiColors.red_galaxy_controls_ripple)

    init {
        // Removes the default button background so the ripple inside the image layer is the only
        // press feedback drawn.
        background = null
    }

    // Opaque oval used as the ripple mask.
    fun createOvalDrawable(): Drawable {
        val drawable = ShapeDrawable(OvalShape())
        with(drawable.paint) {
            isAntiAlias = true
            color = Color.BLACK
        }
        return drawable
    }

    override fun setImageDrawable(drawable: Drawable?) {
        if (drawable != null) {
            val mask = createOvalDrawable()
            val rippleDrawable = RippleDrawable(
                ColorStateList.valueOf(rippleColor), drawable, mask)
            super.setImageDrawable(rippleDrawable)
        }
    }

    fun setTintColor(color: Int) {
        super.setImageTintList(ColorStateList.valueOf(color))
        invalidate()
    }
}
