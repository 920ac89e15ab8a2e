// Stand-in for RxHttp's coroutine parsers, which no registry here serves: toClass<T>() and its
// await(), which sends the request with OkHttp and reads the JSON answer into T with Gson.
package rxhttp

import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import rxhttp.wrapper.param.RxHttp

inline fun <reified T> RxHttp.toClass() = Await(this, T::class.java)

class Await<T>(private val rxHttp: RxHttp, private val type: Class<T>) {
    /** The answer read into T; an HTTP error, an empty or an unreadable answer throws. */
    suspend fun await(): T = withContext(Dispatchers.IO) {
        client.newCall(rxHttp.buildRequest()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} ${response.message}")
            Gson().fromJson(response.body?.string(), type) ?: throw IOException("empty answer")
        }
    }

    companion object {
        private val client = OkHttpClient()
    }
}
