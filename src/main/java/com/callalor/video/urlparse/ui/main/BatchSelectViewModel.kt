/*
 * Holds the video list from a paged batch parse and queues downloads for the videos the user
 * checked. initFirstPage must run before requestNextPage, because it sets the lateinit input and
 * page data that each later request reads. Each successful page replaces the stored page data, so
 * the next request sends the newer paging value. download walks dataList and creates one Aria task
 * per checked video in a "Parse GO" folder under the public Downloads directory.
 */
package com.callalor.video.urlparse.ui.main

import android.os.Environment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.rxLifeScope
import com.arialyy.aria.core.Aria
import com.blankj.utilcode.util.FileUtils
import com.callalor.video.urlparse.App
import com.callalor.video.urlparse.data.ApiException
import com.callalor.video.urlparse.data.BatchParseResponse
import com.callalor.video.urlparse.data.LoadMoreResult
import com.callalor.video.urlparse.data.LoadMoreState
import com.callalor.video.urlparse.data.Video
import com.callalor.video.urlparse.util.CommonUtils
import java.io.File
import java.util.UUID
import rxhttp.toClass
import rxhttp.wrapper.param.RxHttp

class BatchSelectViewModel : ViewModel() {

    /**
     * The public dataList is this same MutableLiveData instance, so outside code can also write to
     * it.
     */
    private val _dataList = MutableLiveData<MutableList<Video>?>()
    val dataList = _dataList

    private lateinit var _input: String

    /**
     * Holds the latest page's data; its paging value is sent with the next request.
     */
    private lateinit var _currentPageData: BatchParseResponse.Data

    /**
     * Calling requestNextPage before this throws UninitializedPropertyAccessException on the
     * lateinit fields; a null videoList leaves dataList null.
     */
    fun initFirstPage(data: BatchParseResponse.Data, input: String) {
        _currentPageData = data
        _input = input
        _dataList.value = data.videoList?.toMutableList()
    }

    /**
     * The callback gets END when the new page's list is null or empty, SUCCESS with that page's
     * videos, or FAIL on any exception; new videos are not appended to dataList here.
     */
    fun requestNextPage(callback: (LoadMoreResult<Video>) -> Unit) {
        rxLifeScope.launch({
            val response =
                RxHttp.postJson("http://third.layzz.cn/lyz/batchAnalyseByPage")
                    .add("token", "YOUR_PARSE_TOKEN")
                    .add("link", CommonUtils.decodeUrl(_input)) // 解码
                    .add("paging", _currentPageData.paging)
                    .toClass<BatchParseResponse>()
                    .await()
            if (response.code == "0001") {
                // With no data in the response, the old paging is kept, so the next call resends
                // the same page.
                _currentPageData = response.data ?: _currentPageData
                if (response.data?.videoList.isNullOrEmpty()) {
                    callback(LoadMoreResult(LoadMoreState.STATE_END))
                } else {
                    callback(LoadMoreResult(LoadMoreState.STATE_SUCCESS, response.data?.videoList ?: emptyList()))
                }
            } else {
                // Thrown so the error handler below reports FAIL.
                throw ApiException(response.message)
            }
        }, {
            it.printStackTrace()
            callback(LoadMoreResult(LoadMoreState.STATE_FAIL))
        })
    }

    /**
     * 下载选中视频
     */
    fun download() {
        // 创建保存目录
        val downloadDirPath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath +
                    File.separator
        // The folder is created once before the loop; each file path below rebuilds the same
        // Downloads path.
        FileUtils.createOrExistsDir("${downloadDirPath}Parse GO")
        _dataList.value?.forEach {
            if (it.checked) {
                // The file name is desc passed through toFileName, or a dash-free random UUID when
                // desc is null or blank, e.g. desc "a/b" gives "a_b.mp4"; two checked videos with
                // equal desc map to the same path.
                Aria.download(App.instance)
                    .load(it.playAddr).setFilePath(
                        "${
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath +
                                    File.separator
                        }Parse GO${File.separator}${
                            if (it.desc.isNullOrBlank()) {
                                UUID.randomUUID().toString().replace("-", "")
                            } else {
                                toFileName(it.desc.orEmpty())
                            }
                        }.mp4"
                    )
                    .create()
            }
        }
    }

    /**
     * Only '/', '\' and NUL become '_'; all other characters pass through, e.g. "x\y/z" gives
     * "x_y_z".
     */
    private fun toFileName(name: String): String =
        name.replace('/', '_').replace('\\', '_').replace('\u0000', '_')
}
