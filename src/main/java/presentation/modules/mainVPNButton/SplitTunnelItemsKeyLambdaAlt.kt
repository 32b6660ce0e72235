package presentation.modules.mainVPNButton

/**
 * Resolves an index through items and then applies key. Out-of-range indices throw.
 */
private class SplitTunnelItemsKeyLambdaAlt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
