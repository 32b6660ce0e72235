/*
 * Contract for handing a piece of text to a sharing mechanism.
 */
package features

interface ShareText {

    fun share(text: String)
}
