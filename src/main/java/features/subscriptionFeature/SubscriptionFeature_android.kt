/*
 * Holds fixed store identifiers: one subscription product id and four plan ids by billing period.
 */
package features.subscriptionFeature

val basicProductId: String = "basic_subscription"

val annualProductId: String = "basic-plan-yearly"

val monthly1ProductId: String = "basic-plan-monthly"

val monthly3ProductId: String = "basic-plan-3months"

val monthly6ProductId: String = "basic-plan-6months"
