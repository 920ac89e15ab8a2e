// Stand-in for RxHttp's request builder, which no registry here serves: the members that the app
// calls. rxhttp.toClass sends what it builds with OkHttp.
package rxhttp.wrapper.param

import com.google.gson.Gson
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class RxHttp private constructor(private val url: String, private val json: Boolean) {
    private val params = LinkedHashMap<String, Any?>()

    fun add(key: String, value: Any?) = apply { params[key] = value }

    /** A POST of the parameters as a form, or as a JSON object; null values are left out. */
    fun buildRequest(): Request {
        val body = if (json) {
            Gson().toJson(params).toRequestBody("application/json; charset=utf-8".toMediaType())
        } else {
            FormBody.Builder().apply {
                params.forEach { (key, value) -> if (value != null) add(key, value.toString()) }
            }.build()
        }
        return Request.Builder().url(url).post(body).build()
    }

    companion object {
        fun postForm(url: String) = RxHttp(url, false)

        fun postJson(url: String) = RxHttp(url, true)
    }
}
