package com.callalor.video.urlparse

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.shuyu.gsyvideoplayer.cache.CacheFactory
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start, not a test (the test run leaves it out): Robolectric does the host's part,
 * creating App and MainActivity from the manifest, and this prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("App started: play manager ${PlayerFactory.getPlayManager().javaClass.simpleName}, " +
            "cache manager ${CacheFactory.cacheManager?.simpleName}, " +
            "Bugly initialised: ${Bugly.applicationContext != null}, upgrade checks on: ${Beta.autoCheckUpgrade}")
        println("Action bar: ${activity.supportActionBar?.title}")
        print(activity.window.decorView, "")
    }

    private fun print(view: View, indent: String) {
        if (!view.isShown) return
        val id = if (view.id > 0) " #" + view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? TextView)?.let { " \"${it.text}\"" } ?: ""
        println("$indent${view.javaClass.simpleName}$id$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
