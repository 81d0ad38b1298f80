/*
 * A Compose modifier element that carries one selection controller. create puts it on a new
 * SelectionNode and update overwrites it on a reused node. Equality and hashing follow the
 * controller alone, so two elements with equal controllers count as the same.
 */
package unnamed

class SelectionModifierElement(val selectionController: androidx.compose.ui.b.b_2) : ModifierElement() {
    override fun create(): ModifierNode = SelectionNode().apply {
        selectionController = this@SelectionModifierElement.selectionController
    }

    override fun update(node: ModifierNode) {
        (node as SelectionNode).selectionController = selectionController
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectionModifierElement) return false
        return selectionController == other.selectionController
    }
    override fun hashCode(): Int {
        return selectionController.hashCode()
    }
}
