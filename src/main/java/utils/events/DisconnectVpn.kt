/*
 * Payload-free singleton event on KotlinBus, so every publish delivers the same instance.
 */
package utils.events

data object DisconnectVpn : SharedEvents
