/*
 * Process-wide event bus built on one shared flow: publish suspends while emitting, and each
 * subscribe call collects forever, passing every event to its callback.
 */
package utils.events

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance

/**
 * KotlinBus is an event bus implementation using Kotlin Flow.
 */
object KotlinBus {

    /**
     * Default settings keep no replay and no buffer, so an event published while nothing is
     * collecting is lost.
     */
    private val _events = MutableSharedFlow<SharedEvents>()
    val events: SharedFlow<SharedEvents> = _events.asSharedFlow()

    suspend fun publish(event: SharedEvents) = _events.emit(event)

    suspend fun subscribe(onEvent: (SharedEvents) -> Unit) = events
        .filterIsInstance<SharedEvents>()
        .collectLatest {
            currentCoroutineContext().ensureActive()
            onEvent(it)
        }
}
