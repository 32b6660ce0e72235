/*
 * Maps a list index to a content type by applying contentType to the item at that index.
 */
package presentation.modules.mainVPNButton

private class SplitTunnelItemsContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
