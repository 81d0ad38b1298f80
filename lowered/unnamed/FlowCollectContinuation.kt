/*
 * Holds the locals and resume point that ChannelFlows.collectChannel keeps across a suspension,
 * and calls that function again when the continuation is resumed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Suspension state of [ChannelFlows.collectChannel]. */
class FlowCollectContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var flow: kotlinx.coroutines.flow.b<*>? = null
    var collector: ChannelReader? = null
    var channel: kotlinx.coroutines.channels.d<*>? = null
    var started: Boolean = false
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit of label marks this object as a resumed continuation. The call
        // passes null and false, so the saved fields are left to carry the state.
        label = label or Int.MIN_VALUE
        return ChannelFlows.collectChannel(null, null, false, this)
    }
}
