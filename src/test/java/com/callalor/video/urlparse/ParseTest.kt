/*
 * Robolectric tests of parsing. Each test queues JSON answers on a MockWebServer that the app
 * reaches as its HTTP proxy, enters text through the add dialog with parse, and then checks the
 * request sent and the screen or toast that follows.
 */
package com.callalor.video.urlparse

import com.callalor.video.urlparse.data.BatchParseResponse
import com.callalor.video.urlparse.data.Video
import com.callalor.video.urlparse.ui.main.BatchSelectFragment
import com.callalor.video.urlparse.ui.main.MainFragment
import com.callalor.video.urlparse.ui.main.SingleSelectFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A pasted share text is parsed through the service and opens a select screen. */
@RunWith(RobolectricTestRunner::class)
class ParseTest {
    @Test
    fun singleParseOpensSingleSelectWithTheVideo() {
        // An answer with code 0001 and data is taken as success.
        val server = parseServer("""{"code":"0001","data":{"desc":"cat","playAddr":"http://v.example/cat.mp4"},"message":"ok"}""")
        val activity = startMain()
        // Choice 0 is single parse; the link is cut out of the share text before it is sent.
        activity.parse(0, "看看 https://v.example/s/abc复制此链接")
        idleUntil { activity.currentFragment() is SingleSelectFragment }
        val request = server.takeParseRequest()
        assertEquals("POST http://third.layzz.cn/lyz/getAnalyse HTTP/1.1", request.requestLine)
        // Single parse posts a URL-encoded form of token and the cut link.
        assertEquals("token=YOUR_PARSE_TOKEN&link=https%3A%2F%2Fv.example%2Fs%2Fabc", request.body.readUtf8())
        assertEquals("cat", (activity.currentFragment().requireArguments().getSerializable("video") as Video).desc)
    }

    @Test
    fun batchParseOpensBatchSelectWithTheFirstPageAndTheText() {
        val server = parseServer("""{"code":"0001","data":{"paging":"p1","videoList":[{"desc":"a"},{"desc":"b"}]}}""")
        val activity = startMain()
        activity.parse(1, "主页 https://v.example/u/1")
        idleUntil { activity.currentFragment() is BatchSelectFragment }
        val request = server.takeParseRequest()
        // Batch parse posts JSON with the link alone, while the whole pasted text travels on as
        // the input argument.
        assertEquals("POST http://third.layzz.cn/lyz/batchAnalyseByPage HTTP/1.1", request.requestLine)
        assertEquals("""{"token":"YOUR_PARSE_TOKEN","link":"https://v.example/u/1"}""", request.body.readUtf8())
        val arguments = activity.currentFragment().requireArguments()
        assertEquals("p1", (arguments.getSerializable("firstPageData") as BatchParseResponse.Data).paging)
        assertEquals("主页 https://v.example/u/1", arguments.getString("input"))
    }

    @Test
    fun anotherCodeToastsTheMessageAndSuccessWithoutDataToastsNoData() {
        // The first answer fails with its own message and the second succeeds without data;
        // neither leaves MainFragment.
        parseServer("""{"code":"0002","message":"链接无效"}""", """{"code":"0001","message":"ok"}""")
        val activity = startMain()
        activity.parse(0, "https://v.example/x")
        // A code other than 0001 toasts the server's message.
        idleUntil { latestToast() == "链接无效" }
        activity.parse(1, "https://v.example/x")
        // A 0001 answer without data toasts 无数据 (no data).
        idleUntil { latestToast() == "无数据" }
        assertTrue(activity.currentFragment() is MainFragment)
    }
}
