/*
 * Exception with a fixed message for an inactive or failing subscription.
 */
package core.exceptions

class SubscriptionException : Exception() {

    override val message: String
        get() = "Subscription is not active or throws"

}
