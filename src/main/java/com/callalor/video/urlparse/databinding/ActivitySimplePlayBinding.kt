/*
 * View binding of activity_simple_play: inflate builds the tree with no parent, and the
 * constructor looks up the video player at once, so a layout without video_player fails on
 * inflate.
 */
package com.callalor.video.urlparse.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.core.view.ViewCompat
import androidx.viewbinding.ViewBinding
import com.callalor.video.urlparse.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class ActivitySimplePlayBinding private constructor(private val rootView: View) : ViewBinding {
    val videoPlayer: StandardGSYVideoPlayer = ViewCompat.requireViewById(rootView, R.id.video_player)

    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivitySimplePlayBinding(inflater.inflate(R.layout.activity_simple_play, null, false))
    }
}
