/*
 * Pulls a web address out of mixed text by keeping everything from the first "http" up to the
 * first Chinese character.
 */
package com.callalor.video.urlparse.util

object CommonUtils {
    /**
     * 截取从 "http" 开始、到第一个汉字之前的地址
     * @param str 含有地址的文本
     * @return 截取后的地址
     */
    fun decodeUrl(str: String): String {
        var url = str
        url = url.substring(url.indexOf("http"), url.length)
        var index = 0
        for (i in url.indices) {
            val s = url.substring(i, i + 1)
            // One-character strings compare by code point, so this matches characters from U+4E00
            // to U+9FA5.
            if (s >= "一" && s <= "龥") {
                index = i
                break
            }
        }
        // Zero means no such character was found, because position 0 always holds the "h" of
        // "http".
        if (index != 0) {
            url = url.substring(0, index)
        }
        return url
    }
}
