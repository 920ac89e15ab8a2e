// Stand-in for GSYVideoPlayer's OrientationUtils, which no registry here serves: the fullscreen
// button turns the activity between portrait and landscape; it follows no sensor.
package com.shuyu.gsyvideoplayer.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View

class OrientationUtils(private val activity: Activity, videoPlayer: View) {
    /** The requested orientation as ActivityInfo numbers it: 0 is landscape. */
    val screenType get() = activity.requestedOrientation

    fun resolveByClick() {
        activity.requestedOrientation = if (screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    /** Without a sensor there is no listener to release. */
    fun releaseListener() {}
}
