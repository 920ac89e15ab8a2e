// Stand-in for GSYVideoPlayer's CacheFactory, which no registry here serves: it keeps the class of
// cache manager that App gives it; the stand-in player caches nothing.
package com.shuyu.gsyvideoplayer.cache

object CacheFactory {
    var cacheManager: Class<*>? = null
        private set

    fun setCacheManager(cacheManager: Class<*>) {
        this.cacheManager = cacheManager
    }
}
