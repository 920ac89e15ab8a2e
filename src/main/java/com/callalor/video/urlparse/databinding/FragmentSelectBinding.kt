/*
 * View binding of fragment_select, built the same way: inflate passes parent and attachToParent to
 * LayoutInflater, and the constructor looks up the list and the OK button at once.
 */
package com.callalor.video.urlparse.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.core.view.ViewCompat
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.callalor.video.urlparse.R

class FragmentSelectBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * requireViewById throws IllegalArgumentException when the id is absent, so a layout lacking
     * view_recycler or btn_ok fails during inflate.
     */
    val viewRecycler: RecyclerView = ViewCompat.requireViewById(rootView, R.id.view_recycler)
    val btnOk: Button = ViewCompat.requireViewById(rootView, R.id.btn_ok)

    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentSelectBinding(inflater.inflate(R.layout.fragment_select, parent, attachToParent))
    }
}
