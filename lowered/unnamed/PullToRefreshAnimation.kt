/*
 * Runs one step of the pull-to-refresh indicator as a suspend lambda over a coroutine scope.
 * create copies the lambda for a new completion and keeps its node and mode, and invoke creates a
 * copy and starts it. invokeSuspend derives a target from the node and passes it to node.state.a
 * with this lambda as the continuation. The resumed flag records that the single suspension point
 * was reached, so a later resume only checks the result and completes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Moves the indicator state of a [RefreshIndicatorNode]: mode 0 to the refreshing or hidden position,
 * any other mode to the current drag fraction unless it is already animating.
 */
class PullToRefreshAnimation(
    val node: RefreshIndicatorNode,
    completion: Continuation<Any?>?,
    val mode: Byte,
) : SuspendLambda(2, completion), Function2<kotlinx.coroutines.c, Continuation<*>, Any?> {
    var resumed: Boolean = false

    /**
     * The value argument is ignored, and every nonzero mode becomes 1 in the copy.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = when (mode.toInt()) {
        0 -> PullToRefreshAnimation(node, completion as Continuation<Any?>, 0)
        else -> PullToRefreshAnimation(node, completion as Continuation<Any?>, 1)
    }

    override fun invoke(p1: kotlinx.coroutines.c, p2: Continuation<*>): Any? =
        (create(p1, p2) as PullToRefreshAnimation).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (mode.toInt()) {
            0 -> {
                val suspended = COROUTINE_SUSPENDED
                val resumed = this.resumed
                if (resumed) {
                    if (!resumed) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // On resume, a failure from state.a is rethrown here. Otherwise the lambda
                    // finishes with Unit.
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    val state = node.state
                    val target = if (node.refreshing) 1.0f else 0.0f
                    // resumed is set before calling state.a. If that call suspends, the next
                    // invokeSuspend then takes the resume branch and does not start over.
                    this.resumed = true
                    if (state.a(target, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            else -> {
                val suspended = COROUTINE_SUSPENDED
                val resumed = this.resumed
                if (resumed) {
                    if (!resumed) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    result.getOrThrow()
                } else {
                    result.getOrThrow()
                    // When node.state.c() is true, the lambda completes at once with Unit and
                    // never suspends.
                    if (!node.state.c()) {
                        val state = node.state
                        // This is the share of the threshold pulled so far. For example, a
                        // distance of 60 with a threshold of 120 gives 0.5. Nothing here clamps
                        // it, so a pull past the threshold gives a value above 1.
                        val fraction = node.distance.value() / node.threshold()
                        this.resumed = true
                        if (state.a(fraction, this) === suspended) {
                            return suspended
                        }
                    }
                }
                return Unit
            }
        }
    }
}
