package app.ui

import android.view.ViewGroup
import com.google.android.material.textview.MaterialTextView

/**
 * Collapses the view to zero height when its text is null or empty, and otherwise sizes it to fit
 * the text.
 */
fun MaterialTextView.updateHeightForText() {
    val text = this.text
    if (text == null || text.isEmpty()) {
        layoutParams.height = 0
    } else {
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
