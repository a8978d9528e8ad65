/*
 * Stores a coroutine context as a left-leaning chain: each node adds one element onto a left
 * context that is either another node or a final non-combined context. Lookup, size and equality
 * walk left in loops. fold recurses left first, so elements are visited in the order they were
 * added. minusKey rebuilds only the nodes it has to and reuses the rest.
 */
package app.coroutine

import java.io.Serializable

internal class CombinedContext(
  internal val left: CoroutineContext,
  private val element: CoroutineElement
) : CoroutineContext, Serializable {
 
  /**
   * Folds left before applying the operation, so the leftmost element is combined first and this
   * node's element last.
   */
  override fun <R> fold(initial: R, operation: (R, CoroutineElement) -> R): R =
    operation(left.fold(initial, operation), element)
  /**
   * This node's element is checked before walking left, so the most recently added element with
   * the key wins over older ones.
   */
  override fun <E : CoroutineElement> get(key: ContextKey<E>): E? {
    var cur = this
    while (true) {
      cur.element[key]?.let { return it }
      val next = cur.left
      if (next is CombinedContext) {
        cur = next
      } else {
        return next[key]
      }
    }
  }

  // Number of elements in this chain; a combined context always holds at least two.
  private fun size(): Int {
    var cur = this
    // Starts at two to count this node's element plus the final non-combined left context.
    var size = 2
    while (true) {
      cur = cur.left as? CombinedContext ?: return size
      size++
    }
  }

  private fun contains(element: CoroutineElement): Boolean =
    get(element.key) == element

  /**
   * Every element of the given chain must be found here; the last left is cast to an element.
   */
  private fun containsAll(context: CombinedContext): Boolean {
    var cur = context
    while (true) {
      if (!contains(cur.element)) return false
      val next = cur.left
      if (next is CombinedContext) {
        cur = next
      } else {
        return contains(next as CoroutineElement)
      }
    }
  }

  /**
   * Same size plus containment makes equality independent of the order in which elements were
   * added.
   */
  override fun equals(other: Any?): Boolean {
    return this === other || other is CombinedContext &&
          other.size() == size() && other.containsAll(this)
  }
  override fun hashCode(): Int {
    return this.left.hashCode() + element.hashCode()
  }
  /**
   * Returns this unchanged when left is unchanged, and the bare element when left becomes empty,
   * so no node is left holding an empty context.
   */
  override fun minusKey(key: ContextKey<*>): CoroutineContext {
    element[key]?.let { return left }
    val newLeft = left.minusKey(key)
    return when {
      newLeft === left -> this
      newLeft === EmptyCoroutineContext.INSTANCE -> element
      else -> CombinedContext(newLeft, element)
    }
  }
  override fun toString(): String =
    "[" + fold("") { acc, element ->
      if (acc.isEmpty()) element.toString() else "$acc, $element"
    } + "]"
}
