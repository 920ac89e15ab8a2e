package com.callalor.video.urlparse.databinding

import android.view.View
import androidx.databinding.ViewDataBinding

/**
 * Base of the bindings of layouts that declare no variables and no expressions: there is nothing
 * to bind or observe, so each of ViewDataBinding's duties is empty.
 */
abstract class LayoutDataBinding(bindingComponent: Any?, root: View) :
    ViewDataBinding(bindingComponent, root, 0) {
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun setVariable(variableId: Int, value: Any?) = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false
}
