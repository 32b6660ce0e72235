/*
 * Adapts a per-item content type function to lookup by index over the fixed items list.
 */
package presentation.modules.mainVPNButton

class RouteDialogContentType(
    internal val contentType: (Any?) -> Any?,
    internal val items: List<*>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // index must be within items; List.get throws IndexOutOfBoundsException otherwise.
        return contentType(items[index])
    }
}
