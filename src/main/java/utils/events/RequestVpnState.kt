/*
 * Payload-free singleton event on KotlinBus, published like any other SharedEvents value.
 */
package utils.events

data object RequestVpnState : SharedEvents
