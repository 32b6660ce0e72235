package presentation.modules.mainVPNButton

/**
 * Key function that returns null for every item it is given.
 */
private object SplitTunnelItemsNullKeyLambda : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
