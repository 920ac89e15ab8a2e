/*
 * Binding of a select row: the constructor resolves the check box, title, image and play text from
 * the inflated row and throws at once if any of the four ids is missing.
 */
package com.callalor.video.urlparse.databinding

import android.view.View
import androidx.core.view.ViewCompat
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.callalor.video.urlparse.R

/**
 * Binding of list_item_select; androidx.databinding.DataBinderMapperImpl creates it.
 */
class ListItemSelectBinding(bindingComponent: Any?, root: View) : LayoutDataBinding(bindingComponent, root) {
    val cbTitle: CheckBox = ViewCompat.requireViewById(root, R.id.cb_title)
    val tvTitle: TextView = ViewCompat.requireViewById(root, R.id.tv_title)
    val ivImg: ImageView = ViewCompat.requireViewById(root, R.id.iv_img)
    val tvPlay: TextView = ViewCompat.requireViewById(root, R.id.tv_play)
}
