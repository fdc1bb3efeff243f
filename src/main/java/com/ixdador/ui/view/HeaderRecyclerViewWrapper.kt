/*
 * A LinearLayout that inflates header_recycler_view into itself and exposes its header and
 * RecyclerView.
 */
package com.ixdador.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import app.ui.res.R

class HeaderRecyclerViewWrapper(context: Context, attrs: AttributeSet?) :
  LinearLayout(context, attrs) {

  /**
   * Must precede the fields below: initializers run in declaration order, and findViewById needs
   * the inflated layout.
   */
  init {
    inflate(context, R.layout.header_recycler_view, this)
  }

  val header: TextView = findViewById(R.id.header)
  val recyclerView: RecyclerView = findViewById(R.id.headerRecyclerView)

  internal fun setHeaderColor(@ColorInt color: Int) {
    header.setTextColor(color)
  }

}
