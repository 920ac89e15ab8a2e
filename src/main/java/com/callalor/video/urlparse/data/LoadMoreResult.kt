/*
 * Pairs a load-more outcome with the items it loaded, empty by default.
 */
package com.callalor.video.urlparse.data

data class LoadMoreResult<T>(
    val state: LoadMoreState,
    val data: List<T> = emptyList()
)
