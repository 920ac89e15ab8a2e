package androidx.databinding

import android.view.View
import com.callalor.video.urlparse.R
import com.callalor.video.urlparse.databinding.ListItemHomeBinding
import com.callalor.video.urlparse.databinding.ListItemSelectBinding

/**
 * The mapper DataBindingUtil creates, which the data binding compiler writes into an app: it knows
 * the app's binding layouts by the tag of their root and makes their binding classes.
 */
class DataBinderMapperImpl : DataBinderMapper() {
    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        when (layoutId) {
            R.layout.list_item_home -> ListItemHomeBinding(bindingComponent, view)
            R.layout.list_item_select -> ListItemSelectBinding(bindingComponent, view)
            else -> null
        }

    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<out View>?, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?) = when (tag) {
        "layout/list_item_home_0" -> R.layout.list_item_home
        "layout/list_item_select_0" -> R.layout.list_item_select
        else -> 0
    }

    override fun convertBrIdToString(localId: Int): String? = null
}
