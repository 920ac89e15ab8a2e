/*
 * Shows the Aria download list, starts address parsing, and keeps each row in step with task
 * progress. The fragment registers with Aria when its view is created and unregisters when the
 * view is destroyed. While registered, task events come in through taskStart to taskComplete, and
 * each one goes through notifyItem. onActivityCreated builds the adapter, fills it from
 * MainViewModel.loadTasks, and wires row taps to resume or stop and long presses to cancel. The
 * add button opens a type dialog and then an address dialog, and a successful parse navigates to
 * the single or batch selection screen. notifyItem finds rows through the view model's
 * positionMap, keyed by entity id.
 */
package com.callalor.video.urlparse.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.listItems
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.download.DownloadEntity
import com.arialyy.aria.core.inf.IEntity
import com.arialyy.aria.core.task.DownloadTask
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.callalor.video.urlparse.App
import com.callalor.video.urlparse.R
import com.callalor.video.urlparse.databinding.FragmentMainBinding
import com.callalor.video.urlparse.databinding.ListItemHomeBinding

class MainFragment : Fragment() {

    /**
     * Assigned in onActivityCreated; notifyItem reads its positionMap and the batch path reads its
     * input.
     */
    private lateinit var viewModel: MainViewModel
    private lateinit var binding: FragmentMainBinding
    /**
     * Built by buildAdapter; its rows are DownloadEntity objects that notifyItem edits in place
     * and the long-press handler removes.
     */
    private lateinit var adapter: BaseQuickAdapter<DownloadEntity, BaseDataBindingHolder<ListItemHomeBinding>>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true)

        binding = FragmentMainBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts task callbacks for this fragment; onDestroyView ends them with unRegister.
        Aria.download(this).register()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Must come first: the divider decoration and the loadTasks callback below both use
        // adapter.
        buildAdapter()

        binding.viewRecycler.addItemDecoration(object :
            DividerItemDecoration(requireContext(), LinearLayout.VERTICAL) {
            override fun shouldShowDivider(position: Int): Boolean {
                // no divider for the empty view
                return adapter.getItemViewType(position) != BaseQuickAdapter.EMPTY_VIEW
            }
        })

        // Scoped to this fragment, so the same view model comes back after a configuration change.
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        // The callback swaps in the whole list at once rather than adding rows.
        viewModel.loadTasks {
            adapter.setNewInstance(it)
        }

        binding.btnAdd.setOnClickListener { onAddClick() }
        // The item is read before the dialog opens, so the chosen action applies to the row that
        // was pressed.
        adapter.setOnItemLongClickListener { _, _, position ->
            val item = adapter.getItem(position)
            MaterialDialog(requireContext()).show {
                title(text = "删除方式")
                listItems(items = listOf("删除记录", "删除记录和文件")) { _, index, _ ->
                    when (index) {
                        // The first option cancels with false and the second with true; only the
                        // argument differs. Both then drop the id from positionMap, so later
                        // callbacks for it are ignored, and remove the row.
                        0 -> {
                            Aria.download(App.instance).load(item.id).cancel(false)
                            viewModel.positionMap.remove(item.id)
                            // Qualified so that inside the dialog's receiver lambda it names the
                            // fragment's adapter.
                            this@MainFragment.adapter.remove(item)
                        }
                        1 -> {
                            Aria.download(App.instance).load(item.id).cancel(true)
                            viewModel.positionMap.remove(item.id)
                            this@MainFragment.adapter.remove(item)
                        }
                    }
                }
            }
            // Returning true marks the long press as handled.
            return@setOnItemLongClickListener true
        }

    }

    private fun buildAdapter() {
        adapter =
            object :
                BaseQuickAdapter<DownloadEntity, BaseDataBindingHolder<ListItemHomeBinding>>(
                    R.layout.list_item_home
                ) {
                override fun convert(
                    holder: BaseDataBindingHolder<ListItemHomeBinding>,
                    item: DownloadEntity
                ) {
                    // A row without data binding is left unfilled.
                    val binding = holder.dataBinding ?: return

                    // A recycled row view gets a new listener on each bind, so a tap acts on the
                    // item now bound rather than an earlier one.
                    binding.root.setOnClickListener(null)
                    // Tapping a row acts on its current state. Failed or stopped resumes, waiting
                    // calls resume(true), and downloading stops. Complete and any other state do
                    // nothing.
                    binding.root.setOnClickListener {
                        when (item.state) {
                            IEntity.STATE_FAIL, IEntity.STATE_STOP -> {//下载失败或停止
                                Aria.download(App.instance).load(item.id).resume()
                            }
                            IEntity.STATE_WAIT -> {//等待中
                                Aria.download(App.instance).load(item.id).resume(true)
                            }
                            IEntity.STATE_RUNNING -> {//下载中
                                Aria.download(App.instance).load(item.id).stop()
                            }
                        }
                    }

                    binding.tvTitle.text = item.fileName

                    // A percent of 42 shows as "42%".
                    binding.tvPercent.text = "${item.percent}%"

                    // Any state outside these five shows an empty label.
                    binding.tvState.text = when (item.state) {
                        IEntity.STATE_FAIL -> "下载失败"
                        IEntity.STATE_COMPLETE -> "下载完成"
                        IEntity.STATE_STOP -> "暂停中"
                        IEntity.STATE_WAIT -> "等待中"
                        IEntity.STATE_RUNNING -> "下载中"
                        else -> ""
                    }
                }
            }

        binding.viewRecycler.adapter = adapter
        // Shown when the list is empty; shouldShowDivider skips its view type.
        adapter.setEmptyView(R.layout.view_empty)
    }

    private fun onAddClick() {
        MaterialDialog(requireContext()).show {
            title(text = "选择类型")
            // The chosen index (0 single, 1 batch) sets both the second dialog's title and the
            // parse method. With two items, the throwing branch cannot be reached.
            listItems(items = listOf("单个下载", "批量下载")) { _, index, _ ->
                MaterialDialog(requireContext()).show {
                    title(
                        text = when (index) {
                            0 -> "单个下载"
                            1 -> "批量下载"
                            else -> throw IllegalStateException()
                        }
                    )
                    // The pasted text is passed to the parser as a plain string.
                    input(hint = "请粘贴地址") { _, text ->
                        ToastUtils.showShort("开始解析")
                        when (index) {
                            0 -> {
                                // Success with data navigates to single selection. Success without
                                // data shows a toast, and failure shows the parser's message.
                                viewModel.parseInputBySingle(text.toString()) { parseResult ->
                                    if (parseResult.success) {
                                        val data = parseResult.data
                                        if (data != null) {
                                            findNavController().navigate(
                                                MainFragmentDirections.actionMainFragmentToSingleSelectFragment(
                                                    data
                                                )
                                            )
                                        } else {
                                            ToastUtils.showShort("无数据")
                                        }
                                    } else {
                                        ToastUtils.showShort(parseResult.message)
                                    }
                                }
                            }
                            1 -> {
                                // Same outcomes as the single path, but the navigation also
                                // carries viewModel.input, read when the parse callback runs.
                                viewModel.parseInputByBatch(text.toString()) { parseResult ->
                                    if (parseResult.success) {
                                        val data = parseResult.data
                                        if (data != null) {
                                            findNavController().navigate(
                                                MainFragmentDirections.actionMainFragmentToBatchSelectFragment(
                                                    data,
                                                    viewModel.input
                                                )
                                            )
                                        } else {
                                            ToastUtils.showShort("无数据")
                                        }
                                    } else {
                                        ToastUtils.showShort(parseResult.message)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every task callback, this one through taskComplete, only refreshes the matching row.
     */
    fun taskResume(task: DownloadTask) {
        notifyItem(task)
    }

    fun taskStart(task: DownloadTask) {
        notifyItem(task)
    }

    fun taskStop(task: DownloadTask) {
        notifyItem(task)
    }

    fun taskRunning(task: DownloadTask) {
        notifyItem(task)
    }

    fun taskFail(task: DownloadTask) {
        notifyItem(task)
    }

    fun taskComplete(task: DownloadTask) {
        notifyItem(task)
    }

    /**
     * Looks up the list entry by the task entity's id, copies the task's state and percent into
     * it, and redraws it at its index in the adapter data. For example, id 7 reported at 50% sets
     * that entry to 50, and the row shows "50%". Ids missing from positionMap, such as deleted
     * ones, change nothing.
     */
    private fun notifyItem(task: DownloadTask) {
        val item = viewModel.positionMap[task.downloadEntity.id]
        if (item != null) {
            item.state = task.state
            item.percent = task.percent
            adapter.notifyItemChanged(adapter.data.indexOf(item))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops task callbacks once the view and its binding are gone.
        Aria.download(this).unRegister()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_main, menu)
    }

    /**
     * The share item sends a fixed text through a system chooser and returns true. Other items go
     * to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_share -> {
                val intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(
                        Intent.EXTRA_TEXT,
                        "Parse GO下载地址：\nhttps://download.example/parsego\n密码:PASSWORD"
                    )
                    type = "text/plain"
                }
                startActivity(Intent.createChooser(intent, "Parse GO"))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
