package presentation.modules.mainVPNButton

/**
 * Content-type function that returns null for every item it is given.
 */
private object SplitTunnelItemsNullContentTypeLambda : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
