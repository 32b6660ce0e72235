package features.subscriptionFeature

/**
 * Android actual values for the shared expect declarations of product identifiers.
 */
actual val basicProductId: String = "basic_subscription"

actual val annualProductId: String = "basic-plan-yearly"

actual val monthly1ProductId: String = "basic-plan-monthly"

actual val monthly3ProductId: String = "basic-plan-3months"

actual val monthly6ProductId: String = "basic-plan-6months"
