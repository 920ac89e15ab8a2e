/*
 * Robolectric test of playback. The shadow media player is given a 60-second file at the video's
 * address, the play text on a single-select row starts PlayActivity, and the test follows the
 * player through the activity's lifecycle, fullscreen and back presses.
 */
package com.callalor.video.urlparse

import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.callalor.video.urlparse.ui.main.MainFragmentDirections
import com.callalor.video.urlparse.ui.main.PlayActivity
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource

/** "Play" on a video row opens PlayActivity, which plays the video and turns fullscreen. */
@RunWith(RobolectricTestRunner::class)
class PlayTest {
    @Test
    fun playOpensThePlayerThatFollowsFullscreenBackAndTheActivity() {
        val address = video("a").playAddr
        // MediaInfo(60_000, 0) means 60,000 ms of duration and no preparation delay, so prepare
        // completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address), ShadowMediaPlayer.MediaInfo(60_000, 0))
        var player: MediaPlayer? = null
        // Captures the MediaPlayer the player library creates, so that its shadow's state can be
        // checked.
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        val main = startMain()
        main.findNavController(R.id.nav_host).navigate(MainFragmentDirections.actionMainFragmentToSingleSelectFragment(video("a")))
        main.currentFragment().requireView().requireViewById<RecyclerView>(R.id.view_recycler)
            .row(0).requireViewById<View>(R.id.tv_play).performClick()
        // Robolectric only records started activities, so PlayActivity is built from the intent
        // the tap started.
        val controller = Robolectric.buildActivity(PlayActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val activity = controller.get()
        val videoPlayer = activity.requireViewById<StandardGSYVideoPlayer>(R.id.video_player)
        // The title is the video's desc, here a.
        assertEquals("a", videoPlayer.titleTextView.text)
        assertTrue(videoPlayer.thumbImageView is ImageView)
        // Playback starts asynchronously, so the test waits for STARTED.
        idleUntil { player?.let { shadowOf(it).state } == State.STARTED }
        assertEquals(DataSource.toDataSource(address), shadowOf(player).dataSource)

        // Pausing and resuming the activity pauses and restarts the player.
        controller.pause()
        assertEquals(State.PAUSED, shadowOf(player).state)
        controller.resume()
        assertEquals(State.STARTED, shadowOf(player).state)

        // Fullscreen turns the screen landscape; the first back press returns to portrait without
        // finishing, and the second finishes.
        videoPlayer.fullscreenButton.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        activity.onBackPressed()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // Destroying the activity releases the player, which leaves it in END.
        controller.pause().stop().destroy()
        assertEquals(State.END, shadowOf(player).state)
    }
}
