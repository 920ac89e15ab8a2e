/*
 * Starts single and batch parse requests and lists Aria download tasks. Both parse methods post
 * the decoded link with a token and treat response code "0001" as success. They store the raw
 * input only on success, and they deliver a LoadResult built either from the response data or from
 * the exception's message. loadTasks rebuilds positionMap from the current task list before
 * handing that list to its callback.
 */
package com.callalor.video.urlparse.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.rxLifeScope
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.download.DownloadEntity
import com.callalor.video.urlparse.App
import com.callalor.video.urlparse.data.ApiException
import com.callalor.video.urlparse.data.BatchParseResponse
import com.callalor.video.urlparse.data.LoadResult
import com.callalor.video.urlparse.data.SingleParseResponse
import com.callalor.video.urlparse.data.Video
import com.callalor.video.urlparse.util.CommonUtils
import rxhttp.toClass
import rxhttp.wrapper.param.RxHttp

class MainViewModel : ViewModel() {

    /**
     * Maps each task id to its DownloadEntity; filled only by loadTasks.
     */
    val positionMap = HashMap<Long, DownloadEntity>()

    /**
     * Assigned only after a successful parse, so reading it earlier throws.
     */
    lateinit var input: String

    /**
     * 单个视频解析
     */
    fun parseInputBySingle(
        input: String,
        callback: (LoadResult<Video>) -> Unit
    ) {
        rxLifeScope.launch({
            val response =
                RxHttp.postForm("http://third.layzz.cn/lyz/getAnalyse")
                    .add("token", "YOUR_PARSE_TOKEN")
                    .add("link", CommonUtils.decodeUrl(input)) // 解码
                    .toClass<SingleParseResponse>()
                    .await()
            if (response.code == "0001") {
                this@MainViewModel.input = input
                // response.data may be null and is passed on unchanged.
                callback(LoadResult(response.data))
            } else {
                // A non-success code becomes an ApiException, so the handler below turns its
                // message into a failure LoadResult.
                throw ApiException(response.message)
            }
        }, {
            it.printStackTrace()
            callback(LoadResult(it.message))
        })
    }

    /**
     * 批量视频解析
     */
    fun parseInputByBatch(
        input: String,
        callback: (LoadResult<BatchParseResponse.Data>) -> Unit
    ) {
        rxLifeScope.launch({
            val response =
                RxHttp.postJson("http://third.layzz.cn/lyz/batchAnalyseByPage")
                    .add("token", "YOUR_PARSE_TOKEN")
                    .add("link", CommonUtils.decodeUrl(input)) // 解码
                    .add("paging", null)
                    .toClass<BatchParseResponse>()
                    .await()
            if (response.code == "0001") {
                this@MainViewModel.input = input
                callback(LoadResult(response.data))
            } else {
                throw ApiException(response.message)
            }
        }, {
            it.printStackTrace()
            callback(LoadResult(it.message))
        })
    }

    fun loadTasks(callback: (MutableList<DownloadEntity>?) -> Unit) {
        // Cleared first so that tasks no longer in Aria's list do not stay mapped.
        positionMap.clear()
        val downloadTaskList = Aria.download(App.instance).taskList
        downloadTaskList?.forEach {
            positionMap[it.id] = it
        }
        // The same list goes to the callback; if it is null, positionMap stays empty.
        callback(downloadTaskList)
    }
}
