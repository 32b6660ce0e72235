/*
 * Models subscription status as undetermined, unsubscribed, or subscribed with subscription,
 * transaction and platform identifiers.
 */
package core.managers.subscriptionManager

sealed class SubscriptionState {
    data object Undefined : SubscriptionState()

    data object Unsubscribed : SubscriptionState()

    data class Subscribed(
        val subscriptionId: String,
        val transactionId: String,
        val platform: String,
    ) : SubscriptionState()
}
