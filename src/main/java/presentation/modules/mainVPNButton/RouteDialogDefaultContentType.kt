/*
 * Gives every item the same null content type, whatever the item is.
 */
package presentation.modules.mainVPNButton

/**
 * Stateless, so the single INSTANCE is shared by every caller.
 */
class RouteDialogDefaultContentType : (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = RouteDialogDefaultContentType()
    }
}
