/*
 * Shows a checkable, paged list of videos from a batch parse and downloads the checked ones. The
 * fragment inflates its binding, builds the adapter, then gets the view model, observes its
 * dataList into the adapter and seeds it with the first page and input passed as arguments.
 * Reaching the list end asks the view model for the next page, and the reported LoadMoreState
 * drives the adapter's load-more footer. The OK button requests storage permission before calling
 * download and navigating back. Item checkboxes write straight into each Video's checked field.
 */
package com.callalor.video.urlparse.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.callalor.video.urlparse.R
import com.callalor.video.urlparse.data.BatchParseResponse
import com.callalor.video.urlparse.data.LoadMoreState
import com.callalor.video.urlparse.data.Video
import com.callalor.video.urlparse.databinding.FragmentSelectBinding
import com.callalor.video.urlparse.databinding.ListItemSelectBinding

class BatchSelectFragment : Fragment() {
    private lateinit var _binding: FragmentSelectBinding
    private lateinit var _adapter: BaseQuickAdapter<Video, BaseDataBindingHolder<ListItemSelectBinding>>
    private lateinit var _viewModel: BatchSelectViewModel
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSelectBinding.inflate(inflater, container, false)
        return _binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // buildAdapter must run before the observer below, because the observer calls _adapter as
        // soon as dataList holds a value.
        buildAdapter()
        _viewModel = ViewModelProvider(this).get(BatchSelectViewModel::class.java)
        _viewModel.dataList.observe(viewLifecycleOwner, Observer {
            _adapter.setNewInstance(it)
        })
        // Both arguments must be present with these types, or requireArguments or the cast throws.
        _viewModel.initFirstPage(requireArguments().getSerializable("firstPageData") as BatchParseResponse.Data,
            requireArguments().getSerializable("input") as String)
        _binding.btnOk.setOnClickListener {
            // Download and navigation happen only when every requested permission is granted;
            // otherwise a toast shows and the screen stays open.
            PermissionUtils.permission("STORAGE").callback{ isAllGranted: Boolean, _: MutableList<String>, _: MutableList<String>, _: MutableList<String> ->
                if (isAllGranted) {
                    _viewModel.download()
                    findNavController().navigateUp()
                } else {
                    ToastUtils.showShort("需要权限")
                }
            }.request()
        }
    }

    private fun buildAdapter() {
        _adapter = object :
            BaseQuickAdapter<Video, BaseDataBindingHolder<ListItemSelectBinding>>(R.layout.list_item_select),
            LoadMoreModule {
            override fun convert(holder: BaseDataBindingHolder<ListItemSelectBinding>, item: Video) {
                holder.dataBinding?.let { binding ->
                    binding.cbTitle.setOnCheckedChangeListener(null)
                    binding.tvTitle.text = item.desc
                    binding.cbTitle.isChecked = item.checked
                    binding.cbTitle.setOnCheckedChangeListener { _, isChecked ->
                        item.checked = isChecked
                    }
                    // Clicking anywhere on the row toggles the checkbox
                    binding.root.setOnClickListener {
                        // performClick toggles the checkbox, so the listener above also updates
                        // item.checked.
                        binding.cbTitle.performClick()
                    }
                    Glide.with(binding.root).load(item.cover).into(binding.ivImg)
                    binding.tvPlay.setOnClickListener {
                        findNavController().navigate(
                            BatchSelectFragmentDirections.actionBatchSelectFragmentToPlayActivity(
                                item
                            )
                        )
                    }
                }
            }
        }
        _binding.viewRecycler.addItemDecoration(
            DividerItemDecoration(requireContext(),
            LinearLayout.VERTICAL))
        _binding.viewRecycler.adapter = _adapter
        _adapter.loadMoreModule.setOnLoadMoreListener {
            // The callback result carries a state and, on success, the page's videos.
            _viewModel.requestNextPage {
                when (it.state) {
                    // A successful page is appended and the footer is reset so the next scroll can
                    // load again.
                    LoadMoreState.STATE_SUCCESS-> {
                        _adapter.addData(it.data)
                        _adapter.loadMoreModule.loadMoreComplete()
                    }
                    LoadMoreState.STATE_END -> {
                        // Marks paging as finished, so no further load-more requests are made.
                        _adapter.loadMoreModule.loadMoreEnd(true)
                    }
                    LoadMoreState.STATE_FAIL -> {
                        // Puts the footer into its failed state instead of loading.
                        _adapter.loadMoreModule.loadMoreFail()
                    }
                    else -> {
                    }
                }
            }
        }
    }
}
