/*
 * Exception whose message is exposed through the overridden message property.
 */
package com.callalor.video.urlparse.data

data class ApiException(override val message: String?) : Exception()
