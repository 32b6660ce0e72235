/*
 * Payload-free singleton event on KotlinBus that carries no data, only its type.
 */
package utils.events

data object ShowRuRoutingAutoEnabledToast : SharedEvents
