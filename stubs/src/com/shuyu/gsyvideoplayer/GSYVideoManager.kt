// Stand-in for GSYVideoPlayer's GSYVideoManager, which no registry here serves: it holds the play
// managers of the players that started and releases them all.
package com.shuyu.gsyvideoplayer

import com.shuyu.gsyvideoplayer.player.IPlayerManager

object GSYVideoManager {
    private val playManagers = mutableListOf<IPlayerManager>()

    internal fun add(playManager: IPlayerManager) {
        playManagers.add(playManager)
    }

    fun releaseAllVideos() {
        playManagers.forEach { it.release() }
        playManagers.clear()
    }
}
