/*
 * Robolectric tests of the main screen. Before each test, setUpDevice resets permissions, storage
 * and Aria's tasks, and startMain creates MainActivity. The tests then run real Aria downloads
 * against local MockWebServer file servers, poll with idleUntil and read rows through row and
 * rowTexts.
 */
package com.callalor.video.urlparse

import android.content.Intent
import android.graphics.Rect
import androidx.appcompat.app.ActionBar
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.arialyy.aria.core.Aria
import com.callalor.video.urlparse.ui.main.MainFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.callalor.video.urlparse.ui.main.MainFragmentDirections
import com.callalor.video.urlparse.ui.main.SingleSelectFragment
import com.shuyu.gsyvideoplayer.cache.CacheFactory
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import java.io.File
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager

/** The start, the task list and its control, share and up. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @Before
    fun setUp() {
        // Must run before startMain, or the list could show Aria tasks left by earlier tests.
        setUpDevice()
    }

    @Test
    fun startSetsFactoriesAndBuglyAndShowsTheMainScreen() {
        val activity = startMain()
        assertTrue(PlayerFactory.getPlayManager() is Exo2PlayerManager)
        assertEquals(ExoPlayerCacheManager::class.java, CacheFactory.cacheManager)
        assertNotNull(Bugly.applicationContext)
        assertFalse(Beta.autoCheckUpgrade)
        assertEquals("Parse GO", activity.supportActionBar!!.title)
        assertTrue(activity.currentFragment() is MainFragment)
    }

    @Test
    fun noTasksShowTheEmptyViewWithoutDivider() {
        val list = startMain().requireViewById<RecyclerView>(R.id.view_recycler)
        // With no tasks the list holds a single row, the empty view, reading 暂无下载任务 (no download
        // tasks yet).
        assertEquals(listOf("暂无下载任务"), list.rowTexts(0))
        val bounds = Rect()
        list.getDecoratedBoundsWithMargins(list.getChildAt(0), bounds)
        // A decorated height equal to the row's own height shows that the divider decoration gave
        // the empty view no offset.
        assertEquals(list.getChildAt(0).height, bounds.height())
    }

    @Test
    fun tasksAreListedAndFollowTapsAndAriaCallbacks() {
        // Both files are 100,000 bytes: at 40,000 bytes a second the fast one ends in about 3
        // seconds, while the slow one at 1,000 would need 100, so it is still running when its
        // server is shut down.
        val fast = fileServer(100_000, 40_000)
        val slow = fileServer(100_000, 1_000)
        download(fast, "a")
        download(slow, "b")
        idleUntil { ariaTasks().all { it.state == 4 } }
        val list = startMain().requireViewById<RecyclerView>(R.id.view_recycler)
        // Rows follow the order of Aria's task list, so a's row is found by its index there, and
        // b's row is 1 - a.
        val a = ariaTasks().indexOfFirst { it.fileName == "a.mp4" }
        // The first three texts of a row are name, percent and state.
        assertEquals(listOf("a.mp4", "0%", "下载中"), list.rowTexts(a).take(3))
        val bounds = Rect()
        list.getDecoratedBoundsWithMargins(list.getChildAt(0), bounds)
        // Once tasks exist, the divider adds height below each row.
        assertTrue(bounds.height() > list.getChildAt(0).height)

        // A tap pauses a running task (暂停中) and a second tap resumes it (下载中).
        list.row(a).performClick()
        idleUntil { list.rowTexts(a)[2] == "暂停中" }
        list.row(a).performClick()
        idleUntil { list.rowTexts(a)[2] == "下载中" }
        // Aria's progress callbacks then bring the row to 100% and 下载完成 (finished).
        idleUntil { list.rowTexts(a).take(3) == listOf("a.mp4", "100%", "下载完成") }
        // Shutting the slow server down makes b's download fail, shown as 下载失败.
        slow.shutdown()
        idleUntil { list.rowTexts(1 - a)[2] == "下载失败" }
    }

    /**
     * Creates an Aria task for server's /name.mp4 that saves into the Parse GO folder, making the
     * folder first.
     */
    private fun download(server: MockWebServer, name: String) {
        parseGoDir().mkdirs()
        Aria.download(RuntimeEnvironment.getApplication()).load(server.url("/$name.mp4").toString())
            .setFilePath("${parseGoDir()}/$name.mp4").create()
    }

    @Test
    fun longPressDeletesTheRecordOrTheFileToo() {
        // 1,000-byte files at a million bytes a second finish almost at once.
        val files = fileServer(1000, 1_000_000)
        download(files, "a")
        download(files, "b")
        idleUntil { ariaTasks().count { it.state == 1 } == 2 }
        val list = startMain().requireViewById<RecyclerView>(R.id.view_recycler)
        // Each pass takes the first row: option 0 drops only the record and keeps the file, option
        // 1 deletes the file too, so the data shrinks from 2 to 1 to 0.
        for (option in 0..1) {
            val name = list.rowTexts(0)[0]
            list.row(0).performLongClick()
            pickInLatestDialog(option)
            idleUntil { ariaTasks().none { it.fileName == name } }
            // The row text is a CharSequence, so toString gives the file name inside Parse GO.
            assertEquals(option == 0, File(parseGoDir(), name.toString()).exists())
            assertEquals(1 - option, (list.adapter as BaseQuickAdapter<*, *>).data.size)
        }
    }

    @Test
    fun shareSendsTheShareTextThroughAChooser() {
        val activity = startMain()
        // The share menu item must start an ACTION_CHOOSER whose EXTRA_INTENT carries text
        // beginning with Parse GO下载地址.
        shadowOf(activity).clickMenuItem(R.id.menu_share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Parse GO下载地址"))
    }

    @Test
    fun upArrowReturnsFromASelectScreen() {
        val activity = startMain()
        // Navigates with MainFragmentDirections instead of parsing, so no server is needed.
        activity.findNavController(R.id.nav_host)
            .navigate(MainFragmentDirections.actionMainFragmentToSingleSelectFragment(video("a")))
        assertTrue(activity.currentFragment() is SingleSelectFragment)
        // On a select screen the action bar must show the up arrow.
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        // android.R.id.home is the up arrow's item; clicking it pops back to MainFragment.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.currentFragment() is MainFragment)
    }
}
