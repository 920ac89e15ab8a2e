/*
 * Serializable parsed video with a mutable selection flag.
 */
package com.callalor.video.urlparse.data

import java.io.Serializable

data class Video(
    val cover: String?,
    val desc: String?,
    val music: Any?,
    val pics: Any?,
    val playAddr: String?,
    val size: Any?,
    val type: Any?
) : Serializable {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it, and copies start
     * unchecked.
     */
    var checked:Boolean = false//记录当前是否已选中
}
