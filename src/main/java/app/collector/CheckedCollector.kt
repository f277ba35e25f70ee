package app.collector

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector

/**
 * The collector a flow block emits into. Emissions must come from the coroutine context the flow
 * is collected in, and none are taken after release().
 */
class CheckedCollector(val collector: FlowCollector<Any?>, val collectContext: CoroutineContext) : FlowCollector<Any?> {
    @Volatile
    private var released = false

    override suspend fun emit(value: Any?) {
        val emitContext = currentCoroutineContext()
        emitContext.ensureActive()
        check(!released && emitContext.minusKey(Job) == collectContext.minusKey(Job)) {
            "Flow invariant is violated: emission from $emitContext, but the flow is collected in $collectContext"
        }
        collector.emit(value)
    }

    fun release() {
        released = true
    }
}
