package com.callalor.video.urlparse

import com.callalor.video.urlparse.data.BatchParseResponse
import com.callalor.video.urlparse.data.Video
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 3 and 4: a pasted share text parsed through the service opens a select screen. */
@RunWith(RobolectricTestRunner::class)
class ParseTest {
    @Test
    fun singleParseOpensSingleSelectWithTheVideo() {
        val server = parseServer("""{"code":"0001","data":{"desc":"cat","playAddr":"http://v.example/cat.mp4"},"message":"ok"}""")
        val activity = startMain()
        activity.parse(0, "看看 https://v.example/s/abc 复制此链接")
        idleUntil { activity.currentFragment().javaClass.simpleName == "SingleSelectFragment" }
        val request = server.takeRequest()
        assertEquals("POST http://third.layzz.cn/lyz/getAnalyse HTTP/1.1", request.requestLine)
        assertEquals("token=YOUR_PARSE_TOKEN&link=https%3A%2F%2Fv.example%2Fs%2Fabc%20", request.body.readUtf8())
        val video = activity.currentFragment().requireArguments().getSerializable("video") as Video
        assertEquals("cat", video.desc)
    }
}
