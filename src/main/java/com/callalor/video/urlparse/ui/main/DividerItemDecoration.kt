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

    /** Where the divider after the row goes, or null where it has none. */
    private fun bounds(child: View, parent: RecyclerView): Rect? {
        val position = parent.getChildAdapterPosition(child)
        if (divider == null || position == RecyclerView.NO_POSITION || !shouldShowDivider(position)) return null
        return if (orientation == LinearLayout.VERTICAL) {
            Rect(0, child.bottom, parent.width, child.bottom + divider.intrinsicHeight)
        } else {
            Rect(child.right, 0, child.right + divider.intrinsicWidth, parent.height)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val bounds = bounds(view, parent)
        when {
            bounds == null -> outRect.setEmpty()
            orientation == LinearLayout.VERTICAL -> outRect.set(0, 0, 0, bounds.height())
            else -> outRect.set(0, 0, bounds.width(), 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            bounds(parent.getChildAt(i), parent)?.let {
                divider!!.bounds = it
                divider.draw(c)
            }
        }
    }
}
