/*
 * Declares the subscription contract: an observable state plus suspend calls to list plans,
 * purchase one, report a purchase, check status and redeem; three of them return Result.
 */
package features.subscriptionFeature

import core.PlatformContext
import core.managers.subscriptionManager.SubscriptionState
import features.Plan
import kotlinx.coroutines.flow.StateFlow

interface ISubscriptionFeature {

    val subscriptionState: StateFlow<SubscriptionState>
    suspend fun redeem()
    suspend fun getPlans(): Result<List<Plan>>
    suspend fun sendSubscriptionInfo(
            subscriptionId: String,
            transitionId: String,
            platform: String
        ): Result<Unit>
    suspend fun check(): Result<Boolean>
    suspend fun purchase(plan: Plan, platformContext: PlatformContext)
}
