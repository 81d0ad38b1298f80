/*
 * Builds one history row for the message at index. It is a column holding an "author · time"
 * header, the selectable body, one text button per attachment that passes the kind filter, and
 * then SettingsDivider. The filter is the kindDelegate state that AttachmentKindItem's chips set
 * through KindToggleAction; while it holds a kind, the body is hidden and only matching
 * attachments remain. Clicks go through AttachmentPreviewAction, which opens FILE attachments with
 * openChatFile and puts any other kind into previewDelegate.
 */
package com.calnevan.qingyuan

import android.content.Context
import androidx.compose.foundation.layout.a0
import androidx.compose.foundation.layout.j0
import androidx.compose.foundation.layout.u
import androidx.compose.foundation.layout.v
import androidx.compose.foundation.lazy.b
import androidx.compose.material3.i
import androidx.compose.material3.l0
import androidx.compose.material3.n
import androidx.compose.runtime.d0
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.s
import androidx.compose.ui.node.f
import androidx.compose.ui.unit.a

// Lazy list item: one message of the chat history with its filtered attachments.
internal class MessageItem(
  val items: List<ChatMessage?>,
  val colors: i,
  val kindDelegate: s<AttachmentKind?>,
  val context: Context,
  val model: CampusModel,
  val previewDelegate: s<ChatAttachment?>,
) : Function4<b, Int, g, Int, Unit> {
  override fun invoke(
    scope: b,
    index: Int,
    composer: g,
    changed: Int,
  ) {
    h.d(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma");
    var dirty = changed
    if ((changed and 0b0110) == 0) {
      dirty = changed or if (composer.Q(scope)) 0b0100 else 0b0010;
    }
    if ((changed and 0b0011_0000) == 0) {
      dirty = dirty or if (composer.l(index)) 0b0010_0000 else 0b0001_0000;
    }
    if (composer.i((dirty and 0b1001_0011) != 0b1001_0010, dirty and 0b0001)) {
      if (h.c()) {
        h.h(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
      }
      // A null entry at index makes this cast throw, so the list must hold only non-null messages.
      val message = items.get(index) as ChatMessage;
      composer.R(-86447999)
      h.d(composer, "CN(message)*223@10201L857,232@11079L17:ChatSettingsScreen.kt#pl5njn");
      val fillWidth = j0.e(androidx.compose.ui.h.a_3, 0.0F, 1, null);
      val modifier = a0.k(fillWidth, 0.0F, a.b(9.0F), 1, null);
      val verticalArrangement = androidx.compose.foundation.layout.g.a_3.g(a.b(4.0F)) as androidx.compose.foundation.layout.g.c;
      h.f(composer, 1341605231, "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo");
      val measurePolicy = androidx.compose.foundation.layout.s.a(verticalArrangement, androidx.compose.ui.b.a_3.i(), composer, 0b0110);
      h.f(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh");
      val compositeKeyHash = java.lang.Long.hashCode(androidx.compose.runtime.e.b(composer, 0));
      val localMap = composer.s();
      val materialized = androidx.compose.ui.g.c(composer, modifier);
      val factory = f.c_3.b();
      h.f(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp");
      if (!(composer.P() is androidx.compose.runtime.a)) {
        androidx.compose.runtime.e.d();
      }
      composer.E()
      if (composer.q()) {
        composer.T(factory)
      } else {
        composer.v()
      }
      // All five values go through one updater, each under its own f.c_3 accessor: measure policy,
      // local map, key hash, an entry with no value, then the materialized modifier.
      val updater = d0.a(composer);
      d0.d(updater, measurePolicy, f.c_3.d());
      d0.d(updater, localMap, f.c_3.f());
      d0.b(updater, compositeKeyHash, f.c_3.c());
      d0.c(updater, f.c_3.a());
      d0.d(updater, materialized, f.c_3.e());
      h.f(composer, 2093002350, "C89@4557L9:Column.kt#2w3rfo");
      val columnScopeInstance = v.a as u;
      h.f(composer, -146892980, "C224@10416L10,224@10334L138:ChatSettingsScreen.kt#pl5njn");
      // For author "admin" the header reads "admin · " followed by whatever timeLabel returns for
      // createdAt.
      val text = "${message.author} · ${timeLabel(message.createdAt)}";
      val value = n.a.d(composer, n.b).g();
      l0.b(text, null, colors.g(), null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, value, composer, 0, 0, 131066)
      // A body of only spaces, or any body while a kind is selected, is left out. Both branches
      // open a group with composer.R under different keys, and the composer.B after them closes
      // whichever one was opened.
      if (message.body.isNotBlank() && kindDelegate.value == null) {
        composer.R(-1805847697)
        h.d(composer, "225@10563L67,225@10544L86");
        androidx.compose.foundation.text.selection.a.b(null, androidx.compose.runtime.internal.b.c(1614567319, true, MessageBodyContent(message = message), composer, 54), composer, 48, 1)
      } else {
        composer.R(-157167063)
      }
      composer.B()
      composer.R(-1805841897)
      h.d(composer, "*227@10785L156,229@10943L67,227@10764L246");
      // With no kind selected every attachment is shown, otherwise only those of the selected kind.
      val shownFiles = message.attachments.filter { kindDelegate.value == null || it.kind == kindDelegate.value }
      for (file in shownFiles) {
        h.f(composer, -1572550161, "CC(remember):ChatSettingsScreen.kt#9igjgp");
        // Because `or` does not short-circuit, all three checks run each time. The handler is
        // rebuilt when any returns true or composer.j() yields g.a_3.a(); otherwise the earlier
        // object is reused.
        val invalid = composer.Q(file) or composer.o(context) or composer.o(model);
        var action = composer.j();
        if (invalid || action == g.a_3.a()) {
          action = AttachmentPreviewAction(file = file, context = context, model = model, previewDelegate = previewDelegate);
          composer.D(action)
        }
        val onClick = action as Function0<Unit>
        h.e(composer);
        androidx.compose.material3.e.b(onClick, null, false, null, null, null, null, null, null, androidx.compose.runtime.internal.b.c(1766076054, true, AttachmentNameContent(file = file), composer, 54), composer, 805306368, 510)
      }
      // Groups close in reverse order of opening. This B ends the attachment loop group, and the
      // next two h.e calls end the two innermost h.f groups. M pairs with composer.E, and the last
      // three h.e calls end the ReusableComposeNode, Layout and Column groups.
      composer.B()
      h.e(composer)
      h.e(composer)
      composer.M()
      h.e(composer)
      h.e(composer)
      h.e(composer)
      SettingsDivider(composer, 0)
      // Closes the group opened with composer.R(-86447999) for this message; it comes after the
      // divider, so the divider falls inside that group.
      composer.B()
      if (h.c()) {
        h.g()
      }
    } else {
      composer.f()
    }
  }
}
