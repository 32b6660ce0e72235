/*
 * Pairs a product identifier with its per-month and total cost, both held as text.
 */
package core.managers.subscriptionManager.models

data class ProductInfo(
    val productId: String,
    val perMonthCost: String,
    val totalCost: String,
)
