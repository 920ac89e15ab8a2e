/*
 * Shows a checkable list seeded from the Video in the fragment arguments. On OK, it requests
 * storage permission, has the view model download the checked items and navigates up.
 * onActivityCreated builds the adapter first, then creates the view model, observes its dataList
 * and seeds it with initData, so the adapter already exists when the observer fires. Each row
 * writes its checkbox state straight into that Video's checked field, which the view model's
 * download later reads, so the adapter and view model share the same Video objects. Tapping a
 * row's play text navigates to PlayActivity with that item.
 */
package com.callalor.video.urlparse.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.callalor.video.urlparse.R
import com.callalor.video.urlparse.data.Video
import com.callalor.video.urlparse.databinding.FragmentSelectBinding
import com.callalor.video.urlparse.databinding.ListItemSelectBinding

class SingleSelectFragment : Fragment() {

    private lateinit var _binding: FragmentSelectBinding
    private lateinit var _adapter: BaseQuickAdapter<Video, BaseDataBindingHolder<ListItemSelectBinding>>

    /**
     * This is created per fragment through ViewModelProvider(this), so it is scoped to this
     * fragment rather than the activity.
     */
    internal lateinit var _viewModel: SingleSelectViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSelectBinding.inflate(inflater, container, false)
        return _binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This must come before the observer is registered because the observer writes into
        // _adapter.
        buildAdapter()

        _viewModel = ViewModelProvider(this)[SingleSelectViewModel::class.java]
        _viewModel.dataList.observe(viewLifecycleOwner) {
            // The adapter takes the view model's list itself, so checkbox changes and downloads
            // see the same items.
            _adapter.setNewInstance(it)
        }

        // The cast throws if the "video" argument is missing or is not a Video.
        val video = requireArguments().getSerializable("video") as Video
        _viewModel.initData(video)

        _binding.btnOk.setOnClickListener {
            PermissionUtils.permission("STORAGE")
                .callback { isAllGranted, _, _, _ ->
                    if (isAllGranted) {
                        // Downloads start only when every requested permission is granted. The
                        // fragment then leaves at once and does not wait for the tasks.
                        _viewModel.download()
                        findNavController().navigateUp()
                    } else {
                        ToastUtils.showShort("需要权限")
                    }
                }
                .request()
        }
    }

    private fun buildAdapter() {
        _adapter = object :
            BaseQuickAdapter<Video, BaseDataBindingHolder<ListItemSelectBinding>>(R.layout.list_item_select),
            LoadMoreModule {
            override fun convert(
                holder: BaseDataBindingHolder<ListItemSelectBinding>,
                item: Video
            ) {
                val binding = holder.dataBinding
                if (binding != null) {
                    // 需要手动控制checkbox的ui（复用）
                    binding.cbTitle.setOnCheckedChangeListener(null)
                    binding.tvTitle.text = item.desc
                    binding.cbTitle.isChecked = item.checked
                    binding.cbTitle.setOnCheckedChangeListener { _, isChecked ->
                        item.checked = isChecked
                    }
                    binding.root.setOnClickListener {
                        // A row tap toggles the checkbox, whose listener then updates
                        // item.checked.
                        binding.cbTitle.performClick()
                    }
                    Glide.with(binding.root).load(item.cover).into(binding.ivImg)
                    binding.tvPlay.setOnClickListener {
                        findNavController().navigate(
                            SingleSelectFragmentDirections.actionSingleSelectFragmentToPlayActivity(
                                item
                            )
                        )
                    }
                }
            }

        }

        _binding.viewRecycler.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                LinearLayout.VERTICAL
            )
        )
        _binding.viewRecycler.adapter = _adapter
    }
}
