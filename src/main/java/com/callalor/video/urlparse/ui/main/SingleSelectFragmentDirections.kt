package com.callalor.video.urlparse.ui.main

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.callalor.video.urlparse.R
import com.callalor.video.urlparse.data.Video

/**
 * The action of nav_graph that leaves singleSelectFragment, as safe-args would write it.
 */
object SingleSelectFragmentDirections {
    fun actionSingleSelectFragmentToPlayActivity(video: Video): NavDirections =
        ActionDirections(R.id.action_singleSelectFragment_to_playActivity, bundleOf("video" to video))
}
