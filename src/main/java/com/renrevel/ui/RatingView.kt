/*
 * Shows a number as text and switches visibility along with it.
 */
package com.renrevel.ui

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textview.MaterialTextView

/**
 * The programme's age rating beside its title, such as "12"; hidden while there is none.
 */
class RatingView(context: Context, attrs: AttributeSet? = null) : MaterialTextView(context, attrs) {

    /**
     * Any Int is shown, including 0 and negative values; only clear hides the view.
     */
    fun setRating(rating: Int) {
        text = rating.toString()
        visibility = VISIBLE
    }

    fun clear() {
        text = null
        visibility = GONE
    }
}
