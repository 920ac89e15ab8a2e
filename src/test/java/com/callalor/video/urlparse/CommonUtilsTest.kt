/*
 * Checks that CommonUtils.decodeUrl keeps only the link from pasted share text: words before it
 * and Chinese text glued after it are dropped, and a trailing slash is kept.
 */
package com.callalor.video.urlparse

import com.callalor.video.urlparse.util.CommonUtils
import org.junit.Assert.assertEquals
import org.junit.Test

class CommonUtilsTest {
    @Test
    fun decodeUrlCutsTheLinkOutOfShareText() {
        assertEquals("https://v.example/s/abc/", CommonUtils.decodeUrl("3.8 复制打开看看 https://v.example/s/abc/"))
        assertEquals("https://v.example/s/abc", CommonUtils.decodeUrl("看 https://v.example/s/abc复制此链接"))
        assertEquals("https://v.example/s/abc", CommonUtils.decodeUrl("https://v.example/s/abc一起看"))
    }
}
