/*
 * Holds the list shown by the select fragment and starts downloads for its checked items. initData
 * replaces the list with a one-item list. download walks whatever list is current and creates one
 * download task per checked Video in a "Parse GO" folder under the public Downloads directory.
 */
package com.callalor.video.urlparse.ui.main

import android.os.Environment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.arialyy.aria.core.Aria
import com.blankj.utilcode.util.FileUtils
import com.callalor.video.urlparse.App
import com.callalor.video.urlparse.data.Video
import java.io.File
import java.util.UUID

class SingleSelectViewModel : ViewModel() {

    private val _dataList = MutableLiveData<MutableList<Video>>()
    val dataList : MutableLiveData<MutableList<Video>>
        get() = _dataList

    // 初始化列表
    fun initData(data: Video) {
        _dataList.value = mutableListOf(data)
    }

    // 开始下载
    fun download() {
        // 开始下载任务
        val videoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + File.separator
        // The folder is created before any task so that each target file's parent directory
        // exists.
        FileUtils.createOrExistsDir("${videoPath}Parse GO")
        // If no list has been set, nothing is downloaded.
        _dataList.value?.forEach {
            if (it.checked) {
                Aria.download(App.instance)
                    .load(it.playAddr)
                    .setFilePath("${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + File.separator}Parse GO${File.separator}${fileNameOf(it.desc)}.mp4")
                    .create()
            }
        }
    }

    // 由视频描述生成文件名（不含路径分隔符）
    private fun fileNameOf(desc: String?): String {
        val name = desc?.replace(Regex("[\\\\/]"), "_")
        // Slashes and backslashes become underscores, so "a/b" yields "a_b.mp4". A null, blank,
        // "." or ".." result falls back to a random 32-character UUID without dashes.
        return if (name.isNullOrBlank() || name == "." || name == "..") UUID.randomUUID().toString().replace("-", "") else name
    }
}
