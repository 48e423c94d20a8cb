/*
 * Returns a flow that re-emits upstream values and catches any throwable raised while collecting
 * or emitting. The throwable is logged under the InterstitialManager tag and passed to onError,
 * and then the flow completes normally.
 */
package app.ads

import logging.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

internal fun <T> Flow<T>.handleErrors(onError: (Throwable) -> Unit = {}): Flow<T> {
    val flow = this
    return flow {
        try {
            flow.collect { value ->
                emit(value)
            }
        } catch (e: Throwable) {
            val message = "handleErrors $e"
            try { Logger.log("InterstitialManager", message, null) } catch (ignored: Exception) { } catch (ignored: Error) { }
            onError(e)
        }
    }
}
