/*
 * Draws one entry of a post list. invoke reads the Post at the given index from items, counts its
 * replies in data.replies, and passes both to CampusComponentsKt.PostCard. It also passes four
 * click callbacks: PostOpenAction, PostCommentsAction, PostLikeToggle and PostSaveToggle objects,
 * each tied to this post. The options slot wraps a PostOptionsContent built from the same post and
 * model. When the bit check on `$dirty` fails, none of this runs and `$composer`.f() is called
 * instead.
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.lazy.b
import androidx.compose.runtime.g
import androidx.compose.runtime.h

/**
 * openPost and openComments receive a post id from the caller's side, while model backs the like
 * and save toggles.
 */
class PostItemContent(
    private val items: List<Post>,
    private val data: CampusData,
    private val openPost: (Long) -> Unit,
    private val openComments: (Long) -> Unit,
    private val model: CampusModel,
) : (b, Int, g, Int) -> Unit {
    override fun invoke(
        scope: b,
        index: Int,
        `$composer`: g,
        `$changed`: Int,
    ) {
        h.d(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // `$dirty` starts from `$changed`. The bits 0b0110 are filled from a call on scope and the
        // bits 0b00110000 from a call on index, each only when the caller left that pair at zero.
        var `$dirty` = `$changed`
        if (`$changed` and 0b0110 == 0) {
            `$dirty` = `$dirty` or if (`$composer`.Q(scope)) 0b0100 else 0b0010
        }
        if (`$changed` and 0b00110000 == 0) {
            `$dirty` = `$dirty` or if (`$composer`.l(index)) 0x20 else 0x10
        }
        // Example: with `$changed` 0x80 and both calls false, `$dirty` becomes 0x80|0x02|0x10 =
        // 0x92. Masked with 0x93 it stays 0x92, so the first argument is false and bit 0 is 0,
        // which leads to the else branch. A value such as 0x22 masks to 0x02 and gives true.
        if (`$composer`.i(`$dirty` and 0x93 != 0x92, `$dirty` and 0b00000001)) {
            if (h.c()) {
                h.h(802480018, `$dirty`, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // Throws IndexOutOfBoundsException when index is outside items.
            val post: Post = items[index]
            `$composer`.R(1222149451)
            h.d(`$composer`, "CN(post)*209@9799L21,210@9855L25,211@9911L29,212@9971L30,213@10021L28,207@9696L353:CampusScreens.kt#pl5njn")
            // A post id with no entry in data.replies counts as zero replies through orEmpty.
            val replyCount: Int = data.replies[post.id].orEmpty().size
            // Each callback is remembered and rebuilt only when its inputs change
            h.f(`$composer`, 316521804, "CC(remember):CampusScreens.kt#9igjgp")
            val openPostChanged: Boolean = `$composer`.Q(openPost)
            val openPostTargetChanged: Boolean = `$composer`.o(post)
            var cachedOpen: Any? = `$composer`.j()
            // `or` does not short-circuit, so the checks on openPost and post both run on every
            // pass. A new PostOpenAction is built and handed to D only if a check returns true or
            // the read-back value equals g.a_3.a(); otherwise the stored object is reused.
            if (openPostChanged or openPostTargetChanged || cachedOpen == g.a_3.a()) {
                val newOpen: PostOpenAction = PostOpenAction(openPost, post)
                `$composer`.D(newOpen)
                cachedOpen = newOpen
            }
            val open: () -> Unit = cachedOpen as () -> Unit
            h.e(`$composer`)
            h.f(`$composer`, 316523600, "CC(remember):CampusScreens.kt#9igjgp")
            val openCommentsChanged: Boolean = `$composer`.Q(openComments)
            val commentsTargetChanged: Boolean = `$composer`.o(post)
            var cachedComment: Any? = `$composer`.j()
            // Same rule as for the open action, keyed on openComments and post.
            if (openCommentsChanged or commentsTargetChanged || cachedComment == g.a_3.a()) {
                val newComment: PostCommentsAction = PostCommentsAction(openComments, post)
                `$composer`.D(newComment)
                cachedComment = newComment
            }
            val comment: () -> Unit = cachedComment as () -> Unit
            h.e(`$composer`)
            h.f(`$composer`, 316525396, "CC(remember):CampusScreens.kt#9igjgp")
            val likeModelChanged: Boolean = `$composer`.o(model)
            val likeTargetChanged: Boolean = `$composer`.o(post)
            var cachedLike: Any? = `$composer`.j()
            // Keyed on model and post; both are checked with o, whereas the function-typed inputs
            // above use Q.
            if (likeModelChanged or likeTargetChanged || cachedLike == g.a_3.a()) {
                val newLike: PostLikeToggle = PostLikeToggle(model, post)
                `$composer`.D(newLike)
                cachedLike = newLike
            }
            val like: () -> Unit = cachedLike as () -> Unit
            h.e(`$composer`)
            h.f(`$composer`, 316527317, "CC(remember):CampusScreens.kt#9igjgp")
            val saveModelChanged: Boolean = `$composer`.o(model)
            val saveTargetChanged: Boolean = `$composer`.o(post)
            var cachedBookmark: Any? = `$composer`.j()
            if (saveModelChanged or saveTargetChanged || cachedBookmark == g.a_3.a()) {
                val newBookmark: PostSaveToggle = PostSaveToggle(model, post)
                `$composer`.D(newBookmark)
                cachedBookmark = newBookmark
            }
            val bookmark: () -> Unit = cachedBookmark as () -> Unit
            h.e(`$composer`)
            CampusComponentsKt.PostCard(
                post,
                replyCount,
                open,
                comment,
                like,
                bookmark,
                    androidx.compose.runtime.internal.b.c(-730071596, true, PostOptionsContent(post, model), `$composer`, 54) as (
                        (g, Int) -> Unit
                ),
                `$composer`,
                1572864,
            )
            // Closes the group opened by `$composer`.R(1222149451) before PostCard's inputs were
            // built.
            `$composer`.B()
            if (h.c()) {
                h.g()
            }
        } else `$composer`.f()
    }
}
