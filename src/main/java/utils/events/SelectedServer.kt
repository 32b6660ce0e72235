/*
 * Bus event wrapping one Server value for KotlinBus subscribers.
 */
package utils.events

import features.subscriptionFeature.responses.Server

data class SelectedServer(
    val server: Server
) : SharedEvents
