/*
 * Declares a subscription contract covering purchasing, verifying, redeeming, restoring and
 * product info, with status exposed as a state flow.
 */
package core.managers.subscriptionManager

import core.PlatformContext
import core.managers.subscriptionManager.models.ProductInfo
import core.managers.subscriptionManager.models.SubscriptionProduct
import kotlinx.coroutines.flow.MutableStateFlow

const val defaultDiscountPercent = 25

interface ISubscriptionManager {
    val isDevEnv: Boolean
    /**
     * The flow is mutable, so any holder of the interface can publish a new state, not only the
     * implementation.
     */
    val subscriptionState: MutableStateFlow<SubscriptionState>

    suspend fun purchase(subscriptionProduct: SubscriptionProduct, quantity: Int, platformContext: PlatformContext)

    /**
     * There are three possible outcomes: null, or a flag paired with a string that may be null.
     */
    suspend fun verifySubscriptions(subscriptionProducts: List<SubscriptionProduct>): Pair<Boolean, String?>?

    suspend fun redeem()

    suspend fun restorePurchases()

    suspend fun getProductsInfo(subscriptionProducts: List<SubscriptionProduct>): List<ProductInfo>?
}
