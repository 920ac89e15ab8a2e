package com.callalor.video.urlparse

import android.Manifest
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.download.DownloadEntity
import com.callalor.video.urlparse.data.Video
import java.io.File
import java.util.concurrent.TimeUnit
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.list.getRecyclerView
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

/** Runs the main looper until the condition holds, while background work goes on. */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out; Aria tasks: " + ariaTasks().map { "${it.fileName} ${it.state} ${it.percent}" } }
        Thread.sleep(20)
    }
}

/** A local server that answers in the parse service's place: the app keeps its URL and reaches it as its proxy. */
fun parseServer(vararg bodies: String) = MockWebServer().apply {
    bodies.forEach { enqueue(MockResponse().setBody(it)) }
    start()
    System.setProperty("http.proxyHost", hostName)
    System.setProperty("http.proxyPort", port.toString())
}

fun startMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

fun MainActivity.currentFragment(): Fragment {
    val navHost = supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
    shadowOf(Looper.getMainLooper()).idle()
    return navHost.childFragmentManager.primaryNavigationFragment!!
}

/** Taps "+", picks the parse type, pastes the text and confirms, as the user does. */
fun MainActivity.parse(type: Int, text: String) {
    requireViewById<TextView>(R.id.btn_add).performClick()
    val list = latestDialog().getRecyclerView()
    list.measure(0, 0)
    list.layout(0, 0, 1000, 1000)
    list.findViewHolderForAdapterPosition(type)!!.itemView.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    val input = latestDialog()
    input.getInputField().setText(text)
    input.getActionButton(WhichButton.POSITIVE).performClick()
}

fun latestDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

fun latestToast(): String? {
    shadowOf(Looper.getMainLooper()).idle()
    return ShadowToast.getTextOfLatestToast()
}

/** Grants INTERNET, as an install does, and the storage the user grants, and gives the device free space. */
fun grantPermissions() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 20, 1 shl 20)
}

/** Aria keeps its tasks across tests: each test starts with none. */
fun removeAriaTasks() = Aria.download(RuntimeEnvironment.getApplication()).removeAllTask(true)

fun ariaTasks(): List<DownloadEntity> = Aria.download(RuntimeEnvironment.getApplication()).taskList.orEmpty()

/** Serves files of the given length that honour Range, at the given speed; /missing answers 404. */
fun fileServer(length: Int, bytesPerSecond: Long) = MockWebServer().apply {
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            if (request.path!!.startsWith("/missing")) return MockResponse().setResponseCode(404)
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

/** The texts of a row's views, in their order. */
fun RecyclerView.rowTexts(position: Int): List<CharSequence> = texts(findViewHolderForAdapterPosition(position)!!.itemView)

fun texts(view: View): List<CharSequence> = when (view) {
    is TextView -> listOf(view.text)
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
