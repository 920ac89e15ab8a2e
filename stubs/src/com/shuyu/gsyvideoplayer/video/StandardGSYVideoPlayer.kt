// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer, which no registry here serves: a plain view
// with the cover, title, back and fullscreen buttons; the play manager of PlayerFactory plays the
// video and nothing here renders its frames.
package com.shuyu.gsyvideoplayer.video

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.player.IPlayerManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory

class StandardGSYVideoPlayer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val thumbLayout = FrameLayout(context)
    val titleTextView = TextView(context).apply { setTextColor(Color.WHITE) }
    val backButton = Button(context).apply { text = "返回" }
    val fullscreenButton = Button(context).apply { text = "全屏" }
    var thumbImageView: View? = null
        set(value) {
            field = value
            thumbLayout.removeAllViews()
            value?.let { thumbLayout.addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
        }
    private var url: String? = null
    private var playManager: IPlayerManager? = null

    init {
        setBackgroundColor(Color.BLACK)
        titleTextView.visibility = GONE
        backButton.visibility = GONE
        addView(thumbLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(titleTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        addView(backButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
        addView(fullscreenButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
    }

    fun setUp(url: String?, cacheWithPlay: Boolean, title: String?): Boolean {
        this.url = url
        titleTextView.text = title
        return true
    }

    /** The stand-in has no touch gestures to turn on or off. */
    fun setIsTouchWiget(isTouchWiget: Boolean) {}

    fun startPlayLogic() {
        val url = url ?: return
        playManager = PlayerFactory.getPlayManager().also {
            GSYVideoManager.add(it)
            it.play(url)
        }
    }

    fun onVideoPause() {
        playManager?.pause()
    }

    fun onVideoResume() {
        playManager?.resume()
    }

    /** The stand-in reports no player events, so there is no callback to keep. */
    fun setVideoAllCallBack(callBack: Any?) {}
}
