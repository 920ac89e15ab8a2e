package com.callalor.video.urlparse

import android.Manifest
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.list.getRecyclerView
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.download.DownloadEntity
import com.blankj.utilcode.util.Utils
import com.callalor.video.urlparse.data.Video
import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast

/** Runs the main looper until the condition holds, while the background works. */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

private var lastParseServer: MockWebServer? = null

/**
 * Answers the parse requests with the given bodies: the app keeps its URL and reaches this server
 * as its proxy, as Aria's downloads do (refused). The last one is shut down: no pooled connection reaches it.
 */
fun parseServer(vararg bodies: String) = MockWebServer().apply {
    lastParseServer?.shutdown()
    lastParseServer = this
    val answers = ConcurrentLinkedQueue(bodies.toList())
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = answers.takeIf { "/lyz/" in request.requestLine }?.poll()
            ?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
    }
    start()
    System.setProperty("http.proxyHost", hostName)
    System.setProperty("http.proxyPort", port.toString())
}

fun MockWebServer.takeParseRequest(): RecordedRequest =
    takeRequest(10, TimeUnit.SECONDS)!!.takeIf { "/lyz/" in it.requestLine } ?: takeParseRequest()

fun startMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

fun MainActivity.currentFragment(): Fragment {
    val navHost = supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
    shadowOf(Looper.getMainLooper()).idle()
    return navHost.childFragmentManager.primaryNavigationFragment!!
}

/** Taps "+", picks the parse type, pastes the text and confirms, as the user does. */
fun MainActivity.parse(type: Int, text: String) {
    requireViewById<TextView>(R.id.btn_add).performClick()
    pickInLatestDialog(type)
    val input = ShadowDialog.getLatestDialog() as MaterialDialog
    input.getInputField().setText(text)
    input.getActionButton(WhichButton.POSITIVE).performClick()
}

fun pickInLatestDialog(position: Int) {
    val list = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
    list.layout(0, 0, 1000, 1000)
    list.row(position).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The text of the last toast; utilcode's ToastUtils shows it in a view of its own. */
fun latestToast(): String? {
    shadowOf(Looper.getMainLooper()).idle()
    return ShadowToast.getLatestToast()?.view?.let { texts(it).joinToString() }
}

/**
 * The device: INTERNET granted, as an install does, the storage the user grants, and free space.
 * Utilcode and Aria keep the first Application and the tasks of the tests before: utilcode is
 * pointed at this test's, and Aria's tasks are removed.
 */
fun setUpDevice() {
    val app = RuntimeEnvironment.getApplication()
    Utils.init(app)
    shadowOf(app).grantPermissions(
        Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 20, 1 shl 20)
    Aria.download(app).removeAllTask(true)
}

fun ariaTasks(): List<DownloadEntity> = Aria.download(RuntimeEnvironment.getApplication()).taskList.orEmpty()

/** Serves files of the given length that honour Range, at the given speed. */
fun fileServer(length: Int, bytesPerSecond: Long) = MockWebServer().apply {
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            val range = request.getHeader("Range")?.substringAfter("=")?.split("-")
            val from = range?.get(0)?.toIntOrNull() ?: 0
            val to = range?.getOrNull(1)?.toIntOrNull() ?: (length - 1)
            return MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes $from-$to/$length")
                .setBody(Buffer().write(ByteArray(to - from + 1))).throttleBody(bytesPerSecond, 1, TimeUnit.SECONDS)
        }
    }
    start()
}

fun video(desc: String?) = Video("http://v.example/$desc.jpg", desc, null, null, "http://v.example/$desc.mp4", null, null)

fun parseGoDir() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Parse GO")

fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

fun RecyclerView.rowTexts(position: Int) = texts(row(position))

fun texts(view: View): List<CharSequence> = when (view) {
    is TextView -> listOf(view.text)
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
