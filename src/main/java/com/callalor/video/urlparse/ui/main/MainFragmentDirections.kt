package com.callalor.video.urlparse.ui.main

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.callalor.video.urlparse.R
import com.callalor.video.urlparse.data.BatchParseResponse
import com.callalor.video.urlparse.data.Video

/**
 * The actions of nav_graph that leave mainFragment, with their arguments under the names that
 * the destinations read, as navigation's safe-args plugin would write them.
 */
object MainFragmentDirections {
    fun actionMainFragmentToSingleSelectFragment(video: Video): NavDirections =
        ActionDirections(R.id.action_mainFragment_to_singleSelectFragment, bundleOf("video" to video))

    fun actionMainFragmentToBatchSelectFragment(firstPageData: BatchParseResponse.Data, input: String): NavDirections =
        ActionDirections(
            R.id.action_mainFragment_to_batchSelectFragment,
            bundleOf("firstPageData" to firstPageData, "input" to input)
        )
}

/**
 * An action of nav_graph with its arguments.
 */
internal data class ActionDirections(private val actionId: Int, private val arguments: Bundle) : NavDirections {
    override fun getActionId() = actionId
    override fun getArguments() = arguments
}
