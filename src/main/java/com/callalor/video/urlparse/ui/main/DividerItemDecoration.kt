package com.callalor.video.urlparse.ui.main

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the theme's list divider after each row of a list laid out in the given orientation
 * (LinearLayout.VERTICAL or HORIZONTAL); a row for which shouldShowDivider is false gets none.
 */
open class DividerItemDecoration(context: Context, private val orientation: Int) : RecyclerView.ItemDecoration() {
    private val divider = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider)).run {
        getDrawable(0).also { recycle() }
    }

    open fun shouldShowDivider(position: Int) = true

    private fun hasDivider(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        return divider != null && position != RecyclerView.NO_POSITION && shouldShowDivider(position)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider
        when {
            divider == null || !hasDivider(view, parent) -> outRect.set(0, 0, 0, 0)
            orientation == LinearLayout.VERTICAL -> outRect.set(0, 0, 0, divider.intrinsicHeight)
            else -> outRect.set(0, 0, divider.intrinsicWidth, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(child, parent)) continue
            if (orientation == LinearLayout.VERTICAL) {
                divider.setBounds(parent.paddingLeft, child.bottom, parent.width - parent.paddingRight, child.bottom + divider.intrinsicHeight)
            } else {
                divider.setBounds(child.right, parent.paddingTop, child.right + divider.intrinsicWidth, parent.height - parent.paddingBottom)
            }
            divider.draw(c)
        }
    }
}
