/*
 * Turns an index into the key of the item at that position, using the given key function.
 */
package presentation.modules.mainVPNButton

class RouteDialogItemKey(
    internal val key: (Any?) -> Any?,
    internal val items: List<*>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // index must be within items; List.get throws IndexOutOfBoundsException otherwise.
        return key(items[index])
    }
}
