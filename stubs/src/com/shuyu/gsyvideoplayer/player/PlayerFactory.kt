// Stand-in for GSYVideoPlayer's PlayerFactory, which no registry here serves: it keeps the class of
// play manager that App gives it and makes the one that plays each video.
package com.shuyu.gsyvideoplayer.player

/** Plays one video for a player view. */
interface IPlayerManager {
    fun play(url: String)
    fun pause()
    fun resume()
    fun release()
}

object PlayerFactory {
    private lateinit var playManager: Class<out IPlayerManager>

    fun setPlayManager(playManager: Class<out IPlayerManager>) {
        this.playManager = playManager
    }

    fun getPlayManager(): IPlayerManager = playManager.getDeclaredConstructor().newInstance()
}
