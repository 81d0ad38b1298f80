/*
 * Renders one entry of a lazy reply list. invoke reads the reply at index from items and draws it
 * with ReplyLine inside a Column node. If the reply's id is in the expanded set, it then draws
 * each child from childrenByParent along with that child's parent author. Next comes a toggle
 * button when children exist, and last a divider. The target, click, delete and toggle handlers
 * are action objects over the shared model and the mutable state holders, each kept in the
 * composer and rebuilt when a check on its inputs reports true.
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.layout.a0
import androidx.compose.foundation.layout.v
import androidx.compose.foundation.lazy.b
import androidx.compose.material3.i
import androidx.compose.runtime.d0
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.s
import androidx.compose.ui.node.f

// Lazy list item: a top-level reply, its child replies when expanded, the expand toggle and a divider.
class PostScreenReplyItem(
    private val items: List<Reply>,
    private val childrenByParent: Map<String?, List<Reply>>,
    private val expandedState: s<Set<String>>,
    private val post: Post,
    private val model: CampusModel,
    private val replyTargetState: s<String?>,
    private val composingState: s<String?>,
    private val replyToDeleteState: s<String?>,
    private val colors: i,
    private val repliesById: Map<String?, Reply>,
) : Function4<b, Int, g, Int, Unit> {
    /**
     * index must be a valid position in items, since items[index] is read directly and an
     * out-of-range value throws.
     */
    override fun invoke(
        itemScope: b,
        index: Int,
        composer: g,
        changed: Int,
    ) {
        h.d(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        // When bits 6 of changed are clear, dirty gains 4 or 2 from composer.Q(itemScope); when
        // bits 48 are clear, it gains 32 or 16 from composer.l(index). Example: changed 0 with Q
        // false and l true gives 2 or 32 = 34.
        if (changed and 6 == 0) {
            dirty =
                changed or if (composer.Q(itemScope)) 4 else 2
        }
        if (changed and 48 == 0) {
            dirty =
                dirty or if (composer.l(index)) 32 else 16
        }
        // The first argument is false only when dirty and 147 equals 146. Example: changed 146
        // skips both updates above and 146 and 147 is 146, so false is passed; dirty 34 masks to
        // 2, so true is passed. When composer.i returns false, only composer.f() runs.
        if (composer.i(dirty and 147 != 146, dirty and 1)) {
            if (h.c()) {
                h.h(
                    802480018, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            val reply = items[index]
            composer.R(1637294394)
            h.d(composer, "CN(reply)*162@7379L1771:PostScreen.kt#pl5njn")
            // orEmpty turns a missing key into an empty list, so the child loop and the isNotEmpty
            // test below need no null check.
            val children = childrenByParent[reply.id].orEmpty()
            // This one flag decides whether the child loop runs and is also captured by
            // ExpandToggleAction.
            val isExpanded = expandedIds(expandedState).contains(reply.id)
            h.f(
                composer, 1341605231,
                "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo"
            )
            val columnModifier = androidx.compose.ui.h.a_3 as androidx.compose.ui.h
            val measurePolicy = androidx.compose.foundation.layout.s.a(
                androidx.compose.foundation.layout.g.a_3.c(),
                androidx.compose.ui.b.a_3.i(), composer, 0
            )
            h.f(
                composer, -1159599143,
                "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh"
            )
            val compositeKeyHash =
                androidx.compose.runtime.e.b(composer, 0).hashCode()
            val compositionLocalMap = composer.s()
            val materializedModifier =
                androidx.compose.ui.g.c(
                    composer,
                    columnModifier
                )
            val createNode = f.c_3.b()
            h.f(
                composer, -553112988,
                "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp"
            )
            if (composer.P() !is androidx.compose.runtime.a<*>) {
                androidx.compose.runtime.e.d()
            }
            composer.E()
            // createNode from f.c_3.b() goes to composer.T only when composer.q() is true;
            // otherwise composer.v() runs instead.
            if (composer.q()) {
                composer.T(createNode)
            } else {
                composer.v()
            }
            // Apply measure policy, locals, key hash and modifier to the new or reused node
            val updater = d0.a(composer)
            d0.d(updater, measurePolicy, f.c_3.d())
            d0.d(updater, compositionLocalMap, f.c_3.f())
            d0.b(updater, compositeKeyHash, f.c_3.c())
            d0.c(updater, f.c_3.a())
            d0.d(updater, materializedModifier, f.c_3.e())
            h.f(composer, 2093002350, "C89@4557L9:Column.kt#2w3rfo")
            val columnScope = v.a
            h.f(
                composer, 1755597451,
                "C165@7559L207,169@7805L36,170@7878L28,163@7408L521,191@9038L94:PostScreen.kt#pl5njn"
            )
            // ReplyLine receives this as its second argument; it is true when the reply's author
            // equals the post's author under ==.
            val isPostAuthor = reply.author == post.author
            h.f(
                composer, 333730155,
                "CC(remember):PostScreen.kt#9igjgp"
            )
            // The value held in the slot read by composer.j() is replaced with a new
            // ReplyTargetAction and passed to composer.D when any check on model,
            // replyTargetState, reply or composingState is true, or when the slot holds g.a_3.a();
            // the click and delete handlers below follow the same pattern.
            val replyTargetChanged =
                (composer.o(model) or composer.Q(replyTargetState)
                        or composer.Q(reply) or composer.Q(
                    composingState
                ))
            var onReplyTarget = composer.j()
            if (replyTargetChanged || onReplyTarget == g.a_3.a()) {
                onReplyTarget = ReplyTargetAction(
                    model, reply, replyTargetState,
                    composingState
                )
                composer.D(onReplyTarget)
            }
            h.e(composer)
            h.f(
                composer, 333737856,
                "CC(remember):PostScreen.kt#9igjgp"
            )
            // Only model and reply are checked here, and ReplyClickAction gets no state holders.
            val replyClickChanged =
                composer.o(model) or composer.Q(
                    reply
                )
            var onReplyClick = composer.j()
            if (replyClickChanged || onReplyClick == g.a_3.a()) {
                onReplyClick = ReplyClickAction(model, reply)
                composer.D(onReplyClick)
            }
            h.e(composer)
            h.f(
                composer, 333740184,
                "CC(remember):PostScreen.kt#9igjgp"
            )
            // The delete action takes no model; it receives only the reply and replyToDeleteState.
            val replyDeleteChanged =
                composer.Q(replyToDeleteState) or composer.Q(reply)
            var onReplyDelete = composer.j()
            if (replyDeleteChanged || onReplyDelete == g.a_3.a()) {
                onReplyDelete = ReplyDeleteAction(reply, replyToDeleteState)
                composer.D(onReplyDelete)
            }
            h.e(composer)
            // Top-level replies pass null as the parent author and false as the fourth argument,
            // while the child call below passes the parent's author and true.
            ReplyLine(
                reply, isPostAuthor,
                null,
                false, onReplyTarget as () -> Unit,
                onReplyClick as (String) -> Unit,
                onReplyDelete as () -> Unit, composer, 3456
            )
            // Each branch makes one composer.R call with its own key, and the single composer.B
            // after the if/else runs on both paths.
            if (isExpanded) {
                composer.R(1756119862)
                h.d(
                    composer,
                    "*175@8177L219,179@8439L36,180@8516L28,173@8012L559"
                )
                // Children are drawn in list order; an expanded reply with no entry in
                // childrenByParent draws nothing here.
                for (child in children) {
                    val isChildPostAuthor = child.author == post.author
                    // The parent is looked up by child.parentId in repliesById, not assumed to be
                    // reply; when that id has no entry, parentAuthor is null, just as for a
                    // top-level reply.
                    val parent = repliesById[child.parentId]
                    val parentAuthor = parent?.author
                    h.f(
                        composer, -287233815,
                        "CC(remember):PostScreen.kt#9igjgp"
                    )
                    // Same caching rule as the top-level handlers, but checked and built on child,
                    // so each loop pass builds its actions from that child.
                    val childTargetChanged =
                        (composer.o(model) or composer.Q(
                            replyTargetState
                        )
                                or composer.Q(child) or composer.Q(
                            composingState
                        ))
                    var onChildReplyTarget = composer.j()
                    if (childTargetChanged || onChildReplyTarget == g.a_3.a()) {
                        onChildReplyTarget = ChildReplyTargetAction(
                            model, child, replyTargetState,
                            composingState
                        )
                        composer.D(onChildReplyTarget)
                    }
                    h.e(composer)
                    h.f(
                        composer, -287225614,
                        "CC(remember):PostScreen.kt#9igjgp"
                    )
                    val childClickChanged =
                        composer.o(model) or composer.Q(
                            child
                        )
                    var onChildReplyClick = composer.j()
                    if (childClickChanged || onChildReplyClick == g.a_3.a()) {
                        onChildReplyClick = ChildReplyClickAction(model, child)
                        composer.D(onChildReplyClick)
                    }
                    h.e(composer)
                    h.f(
                        composer, -287223158,
                        "CC(remember):PostScreen.kt#9igjgp"
                    )
                    val childDeleteChanged =
                        composer.Q(replyToDeleteState) or
                                composer.Q(
                                    child
                                )
                    var onChildDelete = composer.j()
                    if (childDeleteChanged || onChildDelete == g.a_3.a()) {
                        onChildDelete = ChildReplyDeleteAction(child, replyToDeleteState)
                        composer.D(onChildDelete)
                    }
                    h.e(composer)
                    ReplyLine(
                        child, isChildPostAuthor,
                        parentAuthor,
                        true, onChildReplyTarget as () -> Unit,
                        onChildReplyClick as (String) -> Unit,
                        onChildDelete as () -> Unit,
                        composer, 3072
                    )
                }
            } else {
                composer.R(1748194278)
            }
            composer.B()
            // A reply with no children gets no toggle, even when its id is in the expanded set.
            if (children.isNotEmpty()) {
                composer.R(1756776876)
                h.d(composer, "185@8715L71,187@8886L109,184@8665L330")
                h.f(
                    composer, 333767011,
                    "CC(remember):PostScreen.kt#9igjgp"
                )
                // isExpanded is checked along with expandedState and reply, because
                // ExpandToggleAction captures the flag's value when built; without this check a
                // kept action could hold a stale flag.
                val toggleChanged = composer.Q(expandedState) or
                        composer.d(isExpanded) or composer
                    .Q(reply)
                var onToggle = composer.j()
                if (toggleChanged || onToggle == g.a_3.a()) {
                    onToggle = ExpandToggleAction(isExpanded, reply, expandedState)
                    composer.D(onToggle)
                }
                h.e(composer)
                // The button gets onToggle, a modifier from a0.m with 53.0f, and content from
                // ReplyChildrenContent, which receives the current flag and the child list.
                androidx.compose.material3.e.b(
                    onToggle as () -> Unit,
                    a0.m(
                        androidx.compose.ui.h.a_3,
                        androidx.compose.ui.unit.a.b(
                            53.0f
                        )
                    ),
                    false,
                    null,
                    null,
                    null, null,
                    null,
                    null,
                    androidx.compose.runtime.internal.b.c(
                        1998892749,
                        true,
                        ReplyChildrenContent(isExpanded, children), composer, 54
                    ),
                    composer, 805306416, 508
                )
            } else {
                composer.R(1748194278)
            }
            composer.B()
            // This runs for every reply, with or without children, using start 54.0f, end 14.0f
            // and the color from colors.i().
            androidx.compose.material3.k.a(
                a0.m(
                    androidx.compose.ui.h.a_3,
                    start = androidx.compose.ui.unit.a.b(54.0f),
                    end = androidx.compose.ui.unit.a.b(14.0f)
                ),
                0.0f,
                colors.i(), composer, 6,
                2
            )
            // These five h.e calls equal in number the h.f calls opened for Column, Layout,
            // ReusableComposeNode, the column content and the PostScreen section; adding or
            // removing one of those h.f calls needs a matching change here.
            h.e(composer)
            h.e(composer)
            composer.M()
            h.e(composer)
            h.e(composer)
            h.e(composer)
            composer.B()
            // h.g() runs only when h.c() is true, the same test that guarded the h.h call at the
            // start of the body.
            if (h.c()) {
                h.g()
            }
        } else {
            composer.f()
        }
    }
}
