/*
 * Forwards each Aria download task callback to the MainFragment handed in through setListener,
 * calling its matching task method and dropping the failure's exception. setListener must run
 * before any callback, because every forward dereferences obj with !!.
 */
package com.callalor.video.urlparse.ui.main

import com.arialyy.aria.core.scheduler.AptNormalTaskListener
import com.arialyy.aria.core.task.DownloadTask

class `MainFragment$$DownloadListenerProxy` : AptNormalTaskListener<DownloadTask>() {
  private var obj: MainFragment? = null
  override fun onTaskStop(task: DownloadTask) {
    obj!!.taskStop(task)
  }

  override fun onTaskFail(task: DownloadTask, e: Exception?) {
    obj!!.taskFail(task)
  }

  override fun onTaskComplete(task: DownloadTask) {
    obj!!.taskComplete(task)
  }

  override fun onTaskStart(task: DownloadTask) {
    obj!!.taskStart(task)
  }

  override fun onTaskResume(task: DownloadTask) {
    obj!!.taskResume(task)
  }

  override fun onTaskRunning(task: DownloadTask) {
    obj!!.taskRunning(task)
  }

  override fun setListener(o: Any?) {
    obj = o as MainFragment?
  }
}
