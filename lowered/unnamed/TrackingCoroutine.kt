/*
 * Runs a pointer input loop as a resumable state machine. create copies the lambda with its
 * payload and mode and stores the received scope, invoke creates a copy and starts it, and
 * invokeSuspend re-enters according to the state field. In both modes state 0 starts the work, and
 * each nonzero state marks which wait the incoming result answers. The scope field is saved before
 * a wait so the resume can reach it again, and any other state goes to Errors.illegalState. Mode 0
 * writes into a TrackedPointer payload, while mode 1 calls the payload as a function.
 */
@file:Suppress("UNCHECKED_CAST")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Pointer input loop. Mode 0 keeps [TrackedPointer] on one pressed pointer across events;
 * any other mode reports the press position to a callback and waits for the release.
 */
class TrackingCoroutine(val payload: Any?, completion: Continuation<Any?>?, val mode: Byte) : ScopedSuspendLambda(completion), Function2<EventAwaitScope, Continuation<*>, Any?> {
    var state: Byte = 0
    var scope: Any? = null
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = when (mode.toInt()) {
        // The payload cast follows the mode: mode 0 needs a TrackedPointer and any other mode a
        // one-argument function. The value passed in becomes the scope.
        0 -> TrackingCoroutine(payload as TrackedPointer, completion as Continuation<Any?>, 0).also { it.scope = value }
        else -> TrackingCoroutine(payload as (Any?) -> Any?, completion as Continuation<Any?>, 1).also { it.scope = value }
    }
    override fun invoke(p1: EventAwaitScope, p2: Continuation<*>): Any? = (create(p1, p2) as TrackingCoroutine).invokeSuspend(Result.success(Unit))
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (mode.toInt()) {
            0 -> {
                val tracked = payload as TrackedPointer
                val suspended = COROUTINE_SUSPENDED
                val scope: EventAwaitScope
                var value: Any?
                val tracking: Boolean
                when (state.toInt()) {
                    0 -> {
                        result.getOrThrow()
                        scope = this.scope as EventAwaitScope
                        this.scope = scope
                        // State 1 is set before the wait, so if the wait suspends, the resumed
                        // call reads the first press from result.
                        this.state = 1
                        value = PointerGestures.awaitFirstPress(scope, this, 2)
                        if (value === suspended) {
                            return suspended
                        }
                        tracking = false
                    }
                    1 -> {
                        scope = this.scope as EventAwaitScope
                        value = result.getOrThrow()
                        tracking = false
                    }
                    // State 2 means the result is a later event. It skips the seeding step and
                    // goes straight into the tracking loop.
                    2 -> {
                        scope = this.scope as EventAwaitScope
                        value = result.getOrThrow()
                        tracking = true
                    }
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // The first press seeds the tracked id and position, and then the code waits for
                // the next Main pass event.
                if (!tracking) {
                    val first = value as InputChange
                    tracked.pointerId = first.id
                    tracked.position = first.position
                    this.scope = scope
                    this.state = 2
                    value = scope.awaitEvent(DispatchPass.Main, this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                // Each event keeps only its pressed changes and prefers the one whose id matches
                // the tracked pointer. If none matches, it falls back to kotlin.collections.e.u of
                // the pressed list. For example, with pointers 3 and 5 down while tracking 5, it
                // stays on 5. If 5 lifts while 3 stays down, tracking moves to whatever the
                // fallback returns.
                do {
                    val changes = (value as InputEvent).data
                    val pressed = ArrayList<Any?>(changes.size)
                    for (i in 0 until changes.size) {
                        val change = changes[i]
                        if ((change as InputChange).pressed) {
                            pressed.add(change)
                        }
                    }
                    var match: InputChange? = null
                    for (candidate in pressed) {
                        if (PointerIds.areEqual((candidate as InputChange).id, tracked.pointerId)) {
                            match = candidate
                            break
                        }
                    }
                    if (match == null) {
                        match = kotlin.collections.e.u(pressed) as InputChange?
                    }
                    if (match != null) {
                        tracked.pointerId = match.id
                        tracked.position = match.position
                    }
                    // Once no pointer is pressed, the id becomes -1 and the loop ends. The
                    // position keeps whatever the last update set.
                    if (pressed.isEmpty()) {
                        tracked.pointerId = -1L
                        return Unit
                    }
                    this.scope = scope
                    this.state = 2
                    value = scope.awaitEvent(DispatchPass.Main, this)
                } while (value !== suspended)
                return suspended
            }
            else -> {
                val suspended = COROUTINE_SUSPENDED
                lateinit var scope: EventAwaitScope
                var value: Any?
                var released = false
                when (state.toInt()) {
                    0 -> {
                        result.getOrThrow()
                        scope = this.scope as EventAwaitScope
                        this.scope = scope
                        // State 1 is set before waiting, so a resumed call reads the press from
                        // result.
                        this.state = 1
                        value = PressGestures.awaitPress(scope, this)
                        if (value === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        scope = this.scope as EventAwaitScope
                        value = result.getOrThrow()
                    }
                    // State 2 answers the release wait. The scope is not read on this path, which
                    // is why it may be cleared beforehand.
                    2 -> {
                        value = result.getOrThrow()
                        released = true
                    }
                    else -> {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // The press is consumed, and its position goes through
                // androidx.compose.ui.geometry.a to the callback before the wait for release. The
                // scope field is cleared because the release resume does not need it.
                if (!released) {
                    val press = value as InputChange
                    press.consume()
                    val onPress = payload as (Any?) -> Any?
                    val position = press.position
                    onPress.invoke(androidx.compose.ui.geometry.a(position))
                    this.scope = null
                    this.state = 2
                    val defaults = PointerGestures.defaults
                    value = PointerGestures.awaitRelease(scope, DispatchPass.Main, this)
                    if (value === suspended) {
                        return suspended
                    }
                }
                // The release result may be null, and then nothing is consumed.
                val release = value as InputChange?
                if (release != null) {
                    release.consume()
                }
                return Unit
            }
        }
    }
}
