/*
 * Shows a list of strings as one comma-separated line.
 */
package com.renrevel.ui

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textview.MaterialTextView

/**
 * The programme's content advisors (violence, language, ...) beside its title, comma separated;
 * hidden while there are none.
 */
class AdvisorsView(context: Context, attrs: AttributeSet? = null) : MaterialTextView(context, attrs) {

    /**
     * For example, [violence, language] shows "violence, language". An empty list hides the view
     * with empty text, whereas clear sets the text to null.
     */
    fun setAdvisors(advisors: List<String>) {
        text = advisors.joinToString(", ")
        visibility = if (advisors.isEmpty()) GONE else VISIBLE
    }

    fun clear() {
        text = null
        visibility = GONE
    }
}
