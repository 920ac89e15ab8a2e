/*
 * Row binding made only of view lookups: LayoutDataBinding leaves every binding step empty, so
 * these three fields, resolved once when the row is created, are all it adds.
 */
package com.callalor.video.urlparse.databinding

import android.view.View
import androidx.core.view.ViewCompat
import android.widget.TextView
import com.callalor.video.urlparse.R

/**
 * Binding of list_item_home; androidx.databinding.DataBinderMapperImpl creates it.
 */
class ListItemHomeBinding(bindingComponent: Any?, root: View) : LayoutDataBinding(bindingComponent, root) {
    val tvTitle: TextView = ViewCompat.requireViewById(root, R.id.tv_title)
    val tvPercent: TextView = ViewCompat.requireViewById(root, R.id.tv_percent)
    val tvState: TextView = ViewCompat.requireViewById(root, R.id.tv_state)
}
