/*
 * Three load-more outcomes: failed, succeeded, or no more data.
 */
package com.callalor.video.urlparse.data

enum class LoadMoreState {
    STATE_FAIL, STATE_SUCCESS, STATE_END
}
