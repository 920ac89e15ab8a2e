// Stand-in for RxLife's coroutine scope (androidx.lifecycle.rxLifeScope), which no registry here
// serves: launch runs its block on the main thread in viewModelScope.
package androidx.lifecycle

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

val ViewModel.rxLifeScope get() = RxLifeScope(viewModelScope)

class RxLifeScope(private val scope: CoroutineScope) {
    /** What the block throws, but for its cancellation, is handed to onError. */
    fun launch(block: suspend CoroutineScope.() -> Unit, onError: ((Throwable) -> Unit)? = null): Job =
        scope.launch {
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                onError?.invoke(e)
            }
        }
}
