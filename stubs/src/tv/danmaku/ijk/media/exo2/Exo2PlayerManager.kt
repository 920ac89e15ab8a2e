// Stand-in for GSYVideoPlayer's Exo play manager, which no registry here serves: it hands the
// playing to Android's MediaPlayer.
package tv.danmaku.ijk.media.exo2

import android.media.MediaPlayer
import com.shuyu.gsyvideoplayer.player.IPlayerManager

/**
 * A pause that comes before MediaPlayer is prepared keeps it from starting until resume is called.
 */
class Exo2PlayerManager : IPlayerManager {
    private var mediaPlayer: MediaPlayer? = null
    private var prepared = false
    private var paused = false

    override fun play(url: String) {
        mediaPlayer = MediaPlayer().apply {
            setDataSource(url)
            setOnPreparedListener {
                prepared = true
                if (!paused) it.start()
            }
            prepareAsync()
        }
    }

    override fun pause() {
        mediaPlayer?.takeIf { it.isPlaying }?.pause()
        paused = true
    }

    override fun resume() {
        if (paused && prepared) mediaPlayer?.start()
        paused = false
    }

    override fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
