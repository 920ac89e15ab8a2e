package com.callalor.video.urlparse.ui.main

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.callalor.video.urlparse.R
import com.callalor.video.urlparse.data.Video

/**
 * The action of nav_graph that leaves batchSelectFragment, as safe-args would write it.
 */
object BatchSelectFragmentDirections {
    fun actionBatchSelectFragmentToPlayActivity(video: Video): NavDirections =
        ActionDirections(R.id.action_batchSelectFragment_to_playActivity, bundleOf("video" to video))
}
