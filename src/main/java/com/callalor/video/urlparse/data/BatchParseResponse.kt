/*
 * Batch parse response model: code, message, and data holding a paging value plus the parsed
 * videos.
 */
package com.callalor.video.urlparse.data

import java.io.Serializable

data class BatchParseResponse(
    val code: String?,
    val data: Data?,
    val message: String?
) {
    data class Data(
        val paging: String?,
        val videoList: List<Video>?
    ) : Serializable
}
