/*
 * Response model for parsing one link: code, message and the single resulting Video.
 */
package com.callalor.video.urlparse.data

data class SingleParseResponse(
    val code: String?,
    val data: Video?,
    val message: String?
)
