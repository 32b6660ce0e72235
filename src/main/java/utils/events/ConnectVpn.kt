/*
 * Payload-free singleton event carried on KotlinBus and matched by subscribers on its type.
 */
package utils.events

data object ConnectVpn : SharedEvents
