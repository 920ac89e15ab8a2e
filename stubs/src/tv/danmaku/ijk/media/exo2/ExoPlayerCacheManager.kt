// Stand-in for GSYVideoPlayer's Exo cache manager, which no registry here serves: App hands its
// class to CacheFactory; the stand-in player caches nothing.
package tv.danmaku.ijk.media.exo2

class ExoPlayerCacheManager
