/*
 * Wraps the Play Billing client to sell subscriptions, list their prices and check for an active
 * one, and reports results through a state flow. The public suspending calls first await
 * ensureBillingConnected, which drives startBillingConnection; when the service disconnects,
 * reconnects are scheduled with a growing delay on billingScope. purchase stores the chosen base
 * plan id in currentSubscription and launches the billing flow. The outcome arrives later in
 * onPurchasesUpdated, which acknowledges the purchase if needed and emits Subscribed under that
 * stored id. Each emitted state is replaced by Undefined about 100 ms later, and on TV platforms
 * the billing work is skipped.
 */
package com.brivoFen.gagarin.subscription

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.brivoFen.gagarin.MainActivity
import core.Injector
import core.Platform
import core.PlatformContext
import core.PlatformType
import core.managers.subscriptionManager.ISubscriptionManager
import core.managers.subscriptionManager.SubscriptionState
import core.managers.subscriptionManager.models.ProductInfo
import core.managers.subscriptionManager.models.SubscriptionProduct
import features.subscriptionFeature.basicProductId
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import utils.extensions.logw

/**
 * The manager registers itself as the PurchasesUpdatedListener, so results from launchBillingFlow
 * come back to onPurchasesUpdated.
 */
class DefaultSubscriptionManager() : ISubscriptionManager, PurchasesUpdatedListener {

    /**
     * The client is built when the manager is constructed, using the injected platform context;
     * with pending purchases enabled, purchases can arrive that are not yet PURCHASED, and
     * onPurchasesUpdated does nothing with those.
     */
    private val billingClient: BillingClient = BillingClient
        .newBuilder((Injector.core.get<Platform>().context))
        .setListener(this)
        .enablePendingPurchases()
        .build()
    /**
     * Reconnect delays run here on the main dispatcher; the SupervisorJob keeps one failed child
     * from cancelling later reconnect launches.
     */
    private val billingScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Set just before startConnection and cleared in either listener callback, so only one
     * connection attempt runs at a time.
     */
    @Volatile
    private var connectInProgress: Boolean = false

    /**
     * Counts consecutive disconnects for the backoff, and returns to 0 after a successful setup or
     * when the client is already ready.
     */
    @Volatile
    private var reconnectAttempt: Int = 0

    override val subscriptionState = MutableStateFlow<SubscriptionState>(SubscriptionState.Undefined)

    override suspend fun purchase(subscriptionProduct: SubscriptionProduct, quantity: Int, platformContext: PlatformContext) {
        if (Injector.core.get<Platform>().platformType == PlatformType.TV) return
        ensureBillingConnected()
        // The basic product is always queried together with the requested one, and the requested
        // id is then matched as a base plan id among the offers of the first product returned.
        val products = listOf(SubscriptionProduct(basicProductId), subscriptionProduct)
        val queryDetailsResult = billingClient.queryProductDetails(getProductDetailsParams(products))
        if (queryDetailsResult.billingResult.isOk() && !queryDetailsResult.productDetailsList.isNullOrEmpty()) {
            val productDetails = queryDetailsResult.productDetailsList?.firstOrNull()
            // If no offer's basePlanId equals the requested id, the token is null and the purchase
            // ends as Unsubscribed.
            val offerToken = productDetails?.subscriptionOfferDetails?.find { it.basePlanId == subscriptionProduct.id }?.offerToken
            if (productDetails != null && !offerToken.isNullOrEmpty()) {
                val productParams = BillingFlowParams.ProductDetailsParams
                    .newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offerToken)
                    .build()
                val productParamsList = listOf(productParams)
                val billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productParamsList).build()
                // If the host is missing or is not a MainActivity, the purchase ends as
                // Unsubscribed and no flow is launched.
                val activity = (platformContext.activityContext.get() as? MainActivity) ?: return updateState(SubscriptionState.Unsubscribed)
                val responseCode = billingClient.launchBillingFlow(activity, billingFlowParams)
                if (!responseCode.isOk()) {
                    updateState(SubscriptionState.Unsubscribed)
                }
                // Kept for onPurchasesUpdated, which reads this id to name the product in
                // Subscribed and then clears it.
                currentSubscription = subscriptionProduct.id
            } else {
                updateState(SubscriptionState.Unsubscribed)
            }
        } else {
            updateState(SubscriptionState.Unsubscribed)
        }
    }

    /**
     * Runs on IO. The basic product yields one ProductInfo per offer, keyed by base plan id, while
     * any other product yields one entry keyed by product id from its first offer. The price is
     * the formatted price of the first pricing phase, used for both price fields, or empty when
     * there is none.
     */
    override suspend fun getProductsInfo(subscriptionProducts: List<SubscriptionProduct>): List<ProductInfo> = withContext(Dispatchers.IO) {
        if (Injector.core.get<Platform>().platformType == PlatformType.TV) return@withContext emptyList()
        ensureBillingConnected()
        val result = billingClient.queryProductDetails(getProductDetailsParams(subscriptionProducts))
        // A failed query throws instead of returning an empty list, so callers must handle the
        // exception.
        if (!result.billingResult.isOk()) throw Exception("billing request is failed")
        var productsInfo: MutableList<ProductInfo> = mutableListOf()
        result.productDetailsList?.forEach { productDetails ->
            if (productDetails.productId == basicProductId) {
                productsInfo = productDetails.subscriptionOfferDetails?.map { offerDetails ->
                    val price = offerDetails.pricingPhases.pricingPhaseList.firstOrNull()?.formattedPrice
                    ProductInfo(offerDetails.basePlanId, price.orEmpty(), price.orEmpty())
                }.orEmpty().toMutableList()
            } else {
                val offer = productDetails.subscriptionOfferDetails?.firstOrNull()
                val price = offer?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice
                productsInfo = mutableListOf(ProductInfo(productDetails.productId, price.orEmpty(), price.orEmpty()))
            }
        }
        return@withContext productsInfo
    }

    override suspend fun restorePurchases() {}

    override suspend fun redeem() {}

    /**
     * Does not connect first, so a client that is not ready gives false to null at once. Otherwise
     * the first PURCHASED subscription gives true with its token. An error result, an empty list
     * or no PURCHASED entry gives false to null.
     */
    override suspend fun verifySubscriptions(subscriptionProducts: List<SubscriptionProduct>): Pair<Boolean, String?> = suspendCoroutine { coroutine ->
        if (!billingClient.isReady) {
            coroutine.resume(false to null)
            return@suspendCoroutine
        }
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        // If queryPurchasesAsync throws synchronously, the coroutine is still resumed with false,
        // so the suspended caller is not left waiting.
        try {
            billingClient.queryPurchasesAsync(params) { result, purchases ->
                if (!result.isOk() || purchases.isEmpty()) return@queryPurchasesAsync coroutine.resume(false to null)
                purchases.find { purchase -> purchase.purchaseState == Purchase.PurchaseState.PURCHASED }?.also { purchase ->
                    coroutine.resume(true to purchase.purchaseToken)
                } ?: coroutine.resume(false to null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            coroutine.resume(false to null)
        }
    }

    override val isDevEnv: Boolean get() = false

    /**
     * The billing library calls this after launchBillingFlow; only purchases in the PURCHASED
     * state change the reported state.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.isOk() && purchases != null) {
            for (purchase in purchases) {
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        // An unacknowledged purchase is acknowledged first, and Subscribed is
                        // emitted only from the acknowledge callback when that succeeds. The
                        // return then ends this call, so later purchases in the list are not
                        // examined.
                        if (!purchase.isAcknowledged) {
                            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken).build()
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams) { ac ->
                                if (ac.isOk()) {
                                    // If no id was stored through purchase, the reported product
                                    // is the literal "error".
                                    val product = currentSubscription ?: "error"
                                    val purchaseToken = purchase.purchaseToken
                                    updateState(SubscriptionState.Subscribed(product, purchaseToken, platform = PlatformType.Android.toString()))
                                    currentSubscription = null
                                }
                            }
                            return
                        } else {
                            val product = currentSubscription ?: "error"
                            val purchaseToken = purchase.purchaseToken
                            updateState(SubscriptionState.Subscribed(product, purchaseToken, platform = PlatformType.Android.toString()))
                            currentSubscription = null
                        }
                    }
                    else -> {}
                }
            }
        } else {
            // Any non-OK response, such as a user cancellation, or a null list clears the stored
            // id and reports Unsubscribed.
            currentSubscription = null
            updateState(SubscriptionState.Unsubscribed)
        }
    }

    /**
     * Resumes once startBillingConnection calls back. That happens after setup finishes, whether
     * or not it succeeded, and at once if another attempt is already running.
     */
    private suspend fun ensureBillingConnected() {
        if (Injector.core.get<Platform>().platformType == PlatformType.TV) return
        if (billingClient.isReady) return
        suspendCoroutine { continuation ->
            startBillingConnection {
                continuation.resume(Unit)
            }
        }
    }

    /**
     * The callback runs exactly once on every path that reaches it: at once for TV, a ready client
     * or an attempt in progress, or later from onBillingSetupFinished. A disconnect never invokes
     * it.
     */
    private fun startBillingConnection(onSetupFinished: (() -> Unit)? = null) {
        if (Injector.core.get<Platform>().platformType == PlatformType.TV) {
            onSetupFinished?.invoke()
            return
        }
        if (billingClient.isReady) {
            reconnectAttempt = 0
            onSetupFinished?.invoke()
            return
        }
        if (connectInProgress) {
            // Already connecting; let the caller proceed
            onSetupFinished?.invoke()
            return
        }
        connectInProgress = true
        billingClient.startConnection(
            object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    logw("onBillingSetupFinished: $billingResult", tag = "DefaultSubscriptionManager")

                    connectInProgress = false
                    // A failed setup reports Unsubscribed but leaves the attempt counter
                    // unchanged.
                    if (!billingResult.isOk()) {
                        updateState(SubscriptionState.Unsubscribed)
                    } else {
                        reconnectAttempt = 0
                    }

                    onSetupFinished?.invoke()
                }

                override fun onBillingServiceDisconnected() {
                    logw("onBillingServiceDisconnected", tag = "DefaultSubscriptionManager")

                    connectInProgress = false
                    // Linear backoff capped at 10s
                    reconnectAttempt = (reconnectAttempt + 1).coerceAtMost(10)
                    val delayMs = (reconnectAttempt * 500L).coerceAtMost(10_000L)
                    billingScope.launch {
                        delay(delayMs)
                        // The retry passes no callback, so it only restores the connection for
                        // later calls.
                        startBillingConnection()
                    }
                }
            })
    }

    /**
     * Holds the base plan id between purchase and onPurchasesUpdated, and is null otherwise.
     */
    private var currentSubscription: String? = null

    /**
     * Builds one SUBS product entry per input id, keeping the input order and passing duplicates
     * through unchanged.
     */
    private fun getProductDetailsParams(subscriptionProducts: List<SubscriptionProduct>): QueryProductDetailsParams {
        val builder = QueryProductDetailsParams
            .newBuilder()
        val product = subscriptionProducts.map { subscriptionProduct ->
            QueryProductDetailsParams.Product
                .newBuilder()
                .setProductId(subscriptionProduct.id)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        }
        return builder
            .setProductList(product)
            .build()
    }

    private fun updateState(state: SubscriptionState) {
        // A state flow drops an emission equal to its current value, so resetting to Undefined
        // lets the same state be reported again later as a new change.
        subscriptionState.tryEmit(state)
        Thread {
            Thread.sleep(100)
            subscriptionState.tryEmit(SubscriptionState.Undefined)
        }.start()
    }
}

/**
 * Only OK counts as success; every other response code, cancellations included, is treated as
 * failure.
 */
internal fun BillingResult.isOk(): Boolean = responseCode == BillingClient.BillingResponseCode.OK
