/*
 * Plays one Video passed in the launching intent's "video" extra, using its playAddr as the
 * stream, its desc as the title and its cover as the thumbnail. onCreate inflates the binding and
 * then runs init, which configures the player and starts playback. onPause and onResume forward to
 * the player, and onDestroy releases all players and the orientation listener. The
 * OrientationUtils created in init is shared by the fullscreen button, back handling and teardown,
 * so init must run before any of them.
 */
package com.callalor.video.urlparse.ui.main

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.callalor.video.urlparse.data.Video
import com.callalor.video.urlparse.databinding.ActivitySimplePlayBinding

class PlayActivity : AppCompatActivity() {

    private lateinit var _binding: ActivitySimplePlayBinding

    // 旋转控制器
    private lateinit var _orientationUtils : OrientationUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivitySimplePlayBinding.inflate(layoutInflater)
        setContentView(_binding.root)
        init()
    }

    private fun init() {
        // The cast throws if the extra is absent or is not a Video, so the activity cannot start
        // without it.
        val video = intent.getSerializableExtra("video") as Video
        // 直接播放
        _binding.videoPlayer.setUp(video.playAddr, false, video.desc)
        // The thumbnail view is built in code, and FIT_XY stretches the cover to fill the player's
        // thumbnail area whatever its aspect ratio.
        val imageView = ImageView(this)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        Glide.with(imageView).load(video.cover).into(imageView)
        _binding.videoPlayer.thumbImageView = imageView
        _binding.videoPlayer.titleTextView.visibility = View.VISIBLE
        _binding.videoPlayer.backButton.visibility = View.VISIBLE
        // This is created only after the player is set up because it is bound to the player view.
        // The fullscreen click handler below relies on it being created.
        _orientationUtils = OrientationUtils(this, _binding.videoPlayer)
        _binding.videoPlayer.fullscreenButton.setOnClickListener {
            _orientationUtils.resolveByClick()
        }
        _binding.videoPlayer.setIsTouchWiget(true)
        _binding.videoPlayer.backButton.setOnClickListener {
            onBackPressed()
        }
        _binding.videoPlayer.startPlayLogic()
    }

    override fun onPause() {
        super.onPause()
        _binding.videoPlayer.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        _binding.videoPlayer.onVideoResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This releases every player held by the shared manager, not only this activity's one.
        GSYVideoManager.releaseAllVideos()
        _orientationUtils.releaseListener()
    }

    override fun onBackPressed() {
        // While the screen is landscape, back goes through the fullscreen button to change
        // orientation instead of leaving.
        if (_orientationUtils.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            _binding.videoPlayer.fullscreenButton.performClick()
        } else {
            // Player callbacks are cleared before the default back handling finishes the activity.
            _binding.videoPlayer.setVideoAllCallBack(null)
            super.onBackPressed()
        }
    }
}
