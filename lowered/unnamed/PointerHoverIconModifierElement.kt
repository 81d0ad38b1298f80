/*
 * A Compose modifier element that always carries the default hover icon and never overrides
 * descendants. create builds a HoverIconNode with that icon, and update resets a reused node to
 * it.
 */
package unnamed

class PointerHoverIconModifierElement : ModifierElement() {
    override fun create(): ModifierNode = HoverIconNode(HoverIcons.defaultIcon, null)

    override fun update(node: ModifierNode) {
        (node as HoverIconNode).apply {
            if (_icon != HoverIcons.defaultIcon) {
                _icon = HoverIcons.defaultIcon
                // The pointer icon is applied again only when the icon really changed and the node
                // is active.
                if (active) {
                    resetPointerIcon()
                }
            }
        }
    }
    override fun toString(): String {
        return "PointerHoverIconModifierElement(" +
            "icon=${HoverIcons.defaultIcon}, " +
            "overrideDescendants=${false})"
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PointerHoverIconModifierElement) return false
        if (HoverIcons.defaultIcon != HoverIcons.defaultIcon) return false
        return true
    }
    override fun hashCode(): Int {
        var result = HoverIcons.defaultIcon.hashCode()
        // 1237 is Boolean.hashCode for false, which folds the overrideDescendants flag shown by
        // toString into the hash.
        result = result * 31 + 1237
        return result
    }

}
