/*
 * Robolectric tests of the two select screens, each reached from a freshly started main screen
 * with safe-args directions rather than by parsing. Paging tests queue answers on a parse server,
 * and download tests read the Aria tasks that the OK button creates.
 */
package com.callalor.video.urlparse

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.CheckBox
import androidx.navigation.NavDirections
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.UtilsTransActivity
import com.callalor.video.urlparse.data.BatchParseResponse
import com.callalor.video.urlparse.data.Video
import com.callalor.video.urlparse.ui.main.BatchSelectFragment
import com.callalor.video.urlparse.ui.main.MainFragment
import com.callalor.video.urlparse.ui.main.MainFragmentDirections
import com.callalor.video.urlparse.ui.main.SingleSelectFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The batch screen's paging, and picking videos to download on both select screens. */
@RunWith(RobolectricTestRunner::class)
class SelectTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Runs before startMain, so the grants and the emptied Aria list are in place when
        // MainActivity starts.
        setUpDevice()
        activity = startMain()
    }

    private fun open(directions: NavDirections): RecyclerView {
        activity.findNavController(R.id.nav_host).navigate(directions)
        // currentFragment idles the main looper, so the navigation has completed before the view
        // is read.
        return activity.currentFragment().requireView().requireViewById(R.id.view_recycler)
    }

    /**
     * The first page comes in the arguments with paging p1, so the next load asks for p1.
     */
    private fun openBatch(vararg videos: Video) =
        open(MainFragmentDirections.actionMainFragmentToBatchSelectFragment(BatchParseResponse.Data("p1", videos.toList()), "主页 https://v.example/u/1"))

    private fun RecyclerView.loadMoreStatus() = (adapter as BaseQuickAdapter<*, *>).loadMoreModule.loadMoreStatus

    @Test
    fun scrollingToTheEndAddsTheNextPagesUntilAnEmptyOne() {
        // Answers p1's request with page p2 holding b, then p2's request with an empty list.
        val server = parseServer(
            """{"code":"0001","data":{"paging":"p2","videoList":[{"desc":"b"}]}}""",
            """{"code":"0001","data":{"paging":"p3","videoList":[]}}"""
        )
        val list = openBatch(video("a"))
        // With no scrolling, loading runs until the empty page sets End, leaving a and b listed.
        idleUntil { list.loadMoreStatus() == LoadMoreStatus.End }
        assertEquals(listOf("a", "b"), (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as Video).desc })
        val expected = """{"token":"YOUR_PARSE_TOKEN","link":"https://v.example/u/1","paging":"""
        // Each page request repeats token and link and carries the previous answer's paging: p1,
        // then p2.
        assertEquals(expected + "\"p1\"}", server.takeParseRequest().body.readUtf8())
        assertEquals(expected + "\"p2\"}", server.takeParseRequest().body.readUtf8())
    }

    @Test
    fun aFailedPageMarksTheLoadFailed() {
        // A failing code marks the load Fail.
        parseServer("""{"code":"0002","message":"busy"}""")
        val list = openBatch(video("a"))
        idleUntil { list.loadMoreStatus() == LoadMoreStatus.Fail }
    }

    @Test
    fun tickedVideoDownloadsIntoParseGoOnceStorageIsGranted() {
        // A slash in desc becomes _ in the file name, giving a_b.mp4.
        val list = open(MainFragmentDirections.actionMainFragmentToSingleSelectFragment(video("a/b")))
        val row = list.row(0)
        // Tapping the row ticks its check box.
        row.performClick()
        assertTrue(row.requireViewById<CheckBox>(R.id.cb_title).isChecked)
        // OK starts the downloads and goes back to MainFragment.
        activity.requireViewById<View>(R.id.btn_ok).performClick()
        idleUntil { activity.currentFragment() is MainFragment }
        assertEquals(listOf("${parseGoDir()}/a_b.mp4"), ariaTasks().map { it.filePath })
    }

    @Test
    fun batchDownloadNamesOnlyTickedVideosWithSafeOrRandomNames() {
        // The Kotlin literal is x/y\z, and both separators become _. The empty desc gets a name of
        // 32 hex digits. skip stays unticked, so it yields no task.
        val list = openBatch(video("x/y\\z"), video(""), video("skip"))
        list.row(0).performClick()
        list.row(1).performClick()
        activity.requireViewById<View>(R.id.btn_ok).performClick()
        idleUntil { activity.currentFragment() is MainFragment }
        // After sorting, the hex name always comes first, because its digits and a to f sort
        // before x.
        val names = ariaTasks().map { it.filePath.removePrefix("${parseGoDir()}/") }.sorted()
        assertEquals(2, names.size)
        assertTrue(names[0], names[0].matches(Regex("[0-9a-f]{32}\\.mp4")))
        assertEquals("x_y_z.mp4", names[1])
    }

    @Test
    fun refusedStorageToastsAndStays() {
        val app = RuntimeEnvironment.getApplication()
        // Denies storage, overriding the grant that setUpDevice made.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        open(MainFragmentDirections.actionMainFragmentToSingleSelectFragment(video("a"))).getChildAt(0).performClick()
        activity.requireViewById<View>(R.id.btn_ok).performClick()
        // Utilcode asks for permissions through UtilsTransActivity, so the test builds it from the
        // started intent and answers every permission as denied.
        val trans = Robolectric.buildActivity(UtilsTransActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val request = shadowOf(trans).lastRequestedPermission
        trans.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        )
        // The refusal toasts 需要权限 (permission needed), keeps the select screen and creates no
        // tasks.
        idleUntil { latestToast() == "需要权限" }
        assertTrue(activity.currentFragment() is SingleSelectFragment)
        assertEquals(emptyList<Any>(), ariaTasks())
    }
}
