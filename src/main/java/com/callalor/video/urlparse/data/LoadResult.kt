/*
 * Holds one request outcome; the data-only constructor always marks success, the message-only one
 * always marks failure.
 */
package com.callalor.video.urlparse.data

// 接口请求结果数据模型，该类封装了解析结果，成功时 data 字段有数据，失败时 message 字段有数据
class LoadResult<T> {
    val success: Boolean
    val message: String?
    val data: T?

    constructor(success: Boolean, data: T? = null, message: String? = null) {
        this.success = success
        this.data = data
        this.message = message
    }
    constructor(data: T?) {
        this.success = true
        this.data = data
        this.message = null
    }
    constructor(message: String?) {
        this.success = false
        this.data = null
        this.message = message
    }
}
