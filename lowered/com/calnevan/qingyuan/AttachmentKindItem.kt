/*
 * Renders one filter chip per attachment kind in a lazy list. A chip is selected when kindDelegate
 * holds its kind. Clicking it runs a KindToggleAction, which writes that kind into kindDelegate,
 * the state MessageItem reads to filter attachments. The label comes from KindLabelContent,
 * created under the same key, -1286628085, that KindLabelContent reports.
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.lazy.b
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.s

// Lazy list item: a filter chip for one attachment kind.
internal class AttachmentKindItem(
  val items: List<AttachmentKind?>,
  val kindDelegate: s<AttachmentKind?>,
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
    // The first argument is false only when the masked bits equal 0b1001_0010 exactly; for example
    // dirty 0b1001_0010 gives false, while 0b0010_0100 masks to 0 and gives true.
    if (composer.i((dirty and 0b1001_0011) != 0b1001_0010, dirty and 0b0001)) {
      if (h.c()) {
        h.h(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
      }
      // A null entry at index makes this cast throw.
      val item = items.get(index) as AttachmentKind;
      composer.R(-1800974065)
      h.d(composer, "CN(item)*212@9574L15,212@9599L20,212@9528L92:ChatSettingsScreen.kt#pl5njn");
      val selected = kindDelegate.value == item;
      h.f(composer, 1743020775, "CC(remember):ChatSettingsScreen.kt#9igjgp");
      // Because `or` does not short-circuit, both calls run every time. The handler is rebuilt
      // when either returns true or composer.j() yields g.a_3.a().
      val invalid = composer.Q(kindDelegate) or composer.l(item.ordinal);
      var action = composer.j();
      if (invalid || action == g.a_3.a()) {
        action = KindToggleAction(item = item, kindDelegate = kindDelegate);
        composer.D(action)
      }
      val onClick = action as Function0<Unit>
      h.e(composer);
      androidx.compose.material3.h.b(selected, onClick, androidx.compose.runtime.internal.b.c(-1286628085, true, KindLabelContent(item = item), composer, 54), null, false, null, null, null, null, null, null, null, composer, 384, 0, 4088);
      composer.B()
      if (h.c()) {
        h.g()
      }
    } else {
      composer.f()
    }
  }
}
