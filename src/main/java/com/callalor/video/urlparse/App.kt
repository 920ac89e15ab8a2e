/*
 * Application subclass that runs setup once per process: it stores itself in a static slot,
 * switches GSYVideoPlayer to the Exo player manager with Exo caching, then initializes Bugly with
 * automatic upgrade checks and hotfix disabled.
 */
package com.callalor.video.urlparse

import android.app.Application
import com.shuyu.gsyvideoplayer.cache.CacheFactory
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager
import tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager

class App : Application() {
    companion object {
        /**
         * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var instance: App
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        //-----GSYVideoPlayer视频配置-----//
        //切换到Exo模式
        PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
        //exo缓存模式
        CacheFactory.setCacheManager(ExoPlayerCacheManager::class.java)

        //-----Bugly自动更新检测-----//
        //设置是否开启自动检查更新
        Beta.autoCheckUpgrade = false
        //设置是否开启热更新能力
        Beta.enableHotfix = false
        //Bugly SDK初始化
        Bugly.init(this, "BUGLY_APP_ID", false)
    }
}
