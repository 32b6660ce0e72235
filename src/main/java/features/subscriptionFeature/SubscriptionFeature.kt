/*
 * Talks to the store through the subscription manager and to the backend over HTTP to check, list,
 * buy and report subscriptions. check() verifies store purchases on mobile, then asks the server
 * whether the user is subscribed and caches the subscription end date in shared preferences.
 * getPlans() and purchase() map between store product ids and Plan values, and both do nothing on
 * TV. Each network or store call except redeem() runs on the IO dispatcher.
 */
package features.subscriptionFeature

import core.Platform
import core.PlatformContext
import core.PlatformType
import core.constants.ApiRoutes
import core.managers.subscriptionManager.ISubscriptionManager
import core.managers.subscriptionManager.SubscriptionState
import core.managers.subscriptionManager.models.SubscriptionProduct
import core.subscriptionApiPlatformName
import features.Plan
import features.subscriptionFeature.requests.GetSubscriptionV2Request
import features.subscriptionFeature.requests.SendSubscriptionInfoRequest
import features.userDataFeature.responses.CheckSubscriptionResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import presentation.navigation.root.isMobile
import utils.extensions.loge
import utils.preferences.SharedManager

class SubscriptionFeature(
    private val httpClient: HttpClient,
    private val subscriptionManager: ISubscriptionManager,
    private val platform: Platform,
    private val sharedManager: SharedManager
) : ISubscriptionFeature {

    /**
     * Read once from the manager at construction, so callers observe the manager's own flow rather
     * than one kept by this class.
     */
    override val subscriptionState: MutableStateFlow<SubscriptionState> =
        subscriptionManager.subscriptionState

    /**
     * Checks if the customer has an active subscription.
     * @return true if the customer has an active subscription.
     */
    override suspend fun check(): Result<Boolean> = withContext(Dispatchers.IO) {
        kotlin.runCatching {
            // Only on mobile, the store is verified for all five product ids first, and the pair's
            // second value is sent as the transaction id unless blank. Elsewhere, or when it is
            // blank, transactionId is null.
            val verifyResponse = if (isMobile()) subscriptionManager.verifySubscriptions(
                subscriptionProducts = listOf(
                    SubscriptionProduct(basicProductId),
                    SubscriptionProduct(monthly1ProductId),
                    SubscriptionProduct(monthly3ProductId),
                    SubscriptionProduct(monthly6ProductId),
                    SubscriptionProduct(annualProductId)
                )
            ) else null
            val response = httpClient.post(ApiRoutes.PostGetSubscription) {
                contentType(ContentType.Application.Json)
                setBody(
                    GetSubscriptionV2Request(
                        platform = platform.subscriptionApiPlatformName(),
                        transactionId = verifyResponse?.second?.takeIf(String::isNotBlank)
                    )
                )
            }.body<CheckSubscriptionResponse>()
            // The cached end date is cleared when not subscribed, and also when subscribed but
            // endDt is missing or blank, so an endDt of "" stores null.
            if (response.isSubscribed) {
                sharedManager.subscriptionEndIso =
                    response.subscription?.endDt?.takeIf { it.isNotBlank() }
            } else {
                sharedManager.subscriptionEndIso = null
            }
            return@runCatching response.isSubscribed
        }.onFailure {
            loge("Error checking subscription: ${it.message}",it)
        }
    }

    override suspend fun getPlans(): Result<List<Plan>> = withContext(Dispatchers.IO) {
        // TV gets an empty successful list without querying the store.
        if(platform.platformType==PlatformType.TV)return@withContext Result.success(listOf())
        runCatching {
            val list = mutableListOf<Plan>()
            val products = subscriptionManager.getProductsInfo(
                listOf(
                    SubscriptionProduct(basicProductId),
                    SubscriptionProduct(monthly1ProductId),
                    SubscriptionProduct(monthly3ProductId),
                    SubscriptionProduct(monthly6ProductId),
                    SubscriptionProduct(annualProductId)
                )
            )
            // A null product list gives an empty result, and plans keep the order the manager
            // returns.
            for (it in products.orEmpty()) {
                // The basic product and any unknown id are skipped, so only the four paid ids
                // become plans.
                val product = when (it.productId) {
                    monthly1ProductId -> Plan.Monthly1(it.totalCost)
                    monthly3ProductId -> Plan.Monthly3(it.totalCost)
                    monthly6ProductId -> Plan.Monthly6(it.totalCost)
                    annualProductId -> Plan.Annual(it.totalCost)
                    else->continue
                }
                list.add(product)
            }
            list
        }
    }

    override suspend fun purchase(plan: Plan,platformContext: PlatformContext): Unit = withContext(Dispatchers.IO) {
        // On TV the call returns without starting a purchase.
        if(platform.platformType==PlatformType.TV)return@withContext
        // This when is used as a value, so a new Plan subtype needs a branch here.
        val productId = when (plan) {
            is Plan.Annual -> annualProductId
            is Plan.Monthly1 -> monthly1ProductId
            is Plan.Monthly3 -> monthly3ProductId
            is Plan.Monthly6 -> monthly6ProductId
        }
        // A quantity of 1 is always requested.
        subscriptionManager.purchase(SubscriptionProduct(productId), 1,platformContext)
    }

    /**
     * Unlike the other calls, this is not moved to the IO dispatcher and runs in the caller's
     * context.
     */
    override suspend fun redeem() {
        subscriptionManager.redeem()
    }

    /**
     * The platform parameter shadows the class property, and its string is sent as platformType
     * unchanged.
     */
    override suspend fun sendSubscriptionInfo(
        subscriptionId: String,
        transitionId: String,
        platform: String
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // Failures come back as a failed Result but, unlike check(), are not logged.
        runCatching {
            httpClient.post(ApiRoutes.PostCreateSubscription) {
                contentType(ContentType.Application.Json)
                setBody(
                    SendSubscriptionInfoRequest(
                        subscriptionId = subscriptionId,
                        transitionId = transitionId,
                        platformType = platform
                    )
                )
            }.body<Unit>()
        }
    }

    private val env: String
        get() = if (subscriptionManager.isDevEnv) "test" else "prod"
}
