// Stand-in for Google Play Billing (com.android.billingclient:billing and billing-ktx) and the
// Play Store behind it, which is not on this machine: the members DefaultSubscriptionManager calls.
// The store (PlayStore) offers the products of stubs/billing/products.json, holds no purchases,
// and its purchase sheet ends unpaid (USER_CANCELED). Only a test's own call to
// PlayStore.approveNextPurchase() makes the next purchase flow end paid.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object PlayStore {
    private val catalog: Map<String, ProductDetails> by lazy {
        val file = File("stubs/billing/products.json")
        Json.parseToJsonElement(file.readText()).jsonObject.getValue("products").jsonArray.associate { product ->
            val id = product.jsonObject.getValue("productId").jsonPrimitive.content
            id to ProductDetails(id, product.jsonObject.getValue("basePlans").jsonArray.map { plan ->
                val basePlanId = plan.jsonObject.getValue("basePlanId").jsonPrimitive.content
                val price = plan.jsonObject.getValue("formattedPrice").jsonPrimitive.content
                ProductDetails.SubscriptionOfferDetails(basePlanId, "$id:$basePlanId", ProductDetails.PricingPhases(listOf(ProductDetails.PricingPhase(price))))
            })
        }
    }
    internal val purchases = mutableListOf<Purchase>()

    @Volatile
    private var nextPurchaseApproved = false

    /** For tests only: the next purchase flow ends paid. */
    fun approveNextPurchase() {
        nextPurchaseApproved = true
    }

    internal fun details(productIds: List<String>) = productIds.mapNotNull { catalog[it] }

    /** The purchase sheet: unpaid unless a test approved it. */
    internal fun buy(): Purchase? {
        if (!nextPurchaseApproved) return null
        nextPurchaseApproved = false
        return Purchase(UUID.randomUUID().toString()).also { synchronized(purchases) { purchases += it } }
    }
}

class BillingResult(val responseCode: Int) {
    override fun toString() = "BillingResult(responseCode=$responseCode)"
}

class ProductDetails(val productId: String, val subscriptionOfferDetails: List<SubscriptionOfferDetails>?) {
    class SubscriptionOfferDetails(val basePlanId: String, val offerToken: String, val pricingPhases: PricingPhases)
    class PricingPhases(val pricingPhaseList: List<PricingPhase>)
    class PricingPhase(val formattedPrice: String)
}

class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

class Purchase(val purchaseToken: String) {
    /**
     * This is always PURCHASED here, while Play Billing also reports PENDING and UNSPECIFIED_STATE
     * purchases.
     */
    val purchaseState: Int = PurchaseState.PURCHASED
    var isAcknowledged: Boolean = false
        internal set

    object PurchaseState {
        const val PURCHASED = 1
    }
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

class QueryProductDetailsParams(val productList: List<Product>) {
    class Product(val productId: String) {
        class Builder {
            private var productId = ""
            fun setProductId(productId: String) = apply { this.productId = productId }
            fun setProductType(productType: String) = this
            fun build() = Product(productId)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var productList = listOf<Product>()
        fun setProductList(productList: List<Product>) = apply { this.productList = productList }
        fun build() = QueryProductDetailsParams(productList)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class QueryPurchasesParams {
    class Builder {
        fun setProductType(productType: String) = this
        fun build() = QueryPurchasesParams()
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    class Builder {
        private var purchaseToken = ""
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams(val productDetailsParamsList: List<ProductDetailsParams>) {
    class ProductDetailsParams(val productDetails: ProductDetails, val offerToken: String) {
        class Builder {
            private var productDetails: ProductDetails? = null
            private var offerToken = ""
            fun setProductDetails(productDetails: ProductDetails) = apply { this.productDetails = productDetails }
            fun setOfferToken(offerToken: String) = apply { this.offerToken = offerToken }
            fun build() = ProductDetailsParams(productDetails!!, offerToken)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var list = listOf<ProductDetailsParams>()
        fun setProductDetailsParamsList(list: List<ProductDetailsParams>) = apply { this.list = list }
        fun build() = BillingFlowParams(list)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    private val main = Handler(Looper.getMainLooper())

    var isReady: Boolean = false
        private set

    /**
     * The setup callback runs on the caller's thread before startConnection returns, while Play
     * Billing's client reports setup later, after it connects to the Play Store service.
     */
    fun startConnection(stateListener: BillingClientStateListener) {
        isReady = true
        stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    /**
     * The activity and the chosen product and offer are ignored, and any thread may call this,
     * while Play Billing expects the UI thread and sells the product the params name.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val purchase = PlayStore.buy()
        main.post {
            if (purchase == null) listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
            else listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(purchase))
        }
        return BillingResult(BillingResponseCode.OK)
    }

    /**
     * The listener is called at once on the caller's thread, unlike Play Billing, which answers
     * after a call to the Play Store.
     */
    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val purchase = synchronized(PlayStore.purchases) { PlayStore.purchases.find { it.purchaseToken == params.purchaseToken } }
        purchase?.isAcknowledged = true
        listener.onAcknowledgePurchaseResponse(BillingResult(if (purchase != null) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED))
    }

    /**
     * The product type is ignored, and every purchase this store holds is listed.
     */
    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), synchronized(PlayStore.purchases) { PlayStore.purchases.toList() })
    }

    class Builder(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener!!)
    }

    object ProductType {
        const val SUBS = "subs"
    }

    object BillingResponseCode {
        const val USER_CANCELED = 1
        const val OK = 0
        const val ITEM_NOT_OWNED = 8
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }
}

/** billing-ktx's suspending query. */
suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult =
    ProductDetailsResult(BillingResult(BillingClient.BillingResponseCode.OK), PlayStore.details(params.productList.map { it.productId }))
