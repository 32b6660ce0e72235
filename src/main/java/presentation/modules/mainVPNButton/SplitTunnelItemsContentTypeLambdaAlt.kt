package presentation.modules.mainVPNButton

/**
 * Indexes into items before delegating. The index must be in range.
 */
private class SplitTunnelItemsContentTypeLambdaAlt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
