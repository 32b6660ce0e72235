package core.managers.subscriptionManager.models

/**
 * A store product or base plan, by its store id.
 */
data class SubscriptionProduct(val id: String)
