/*
 * Adapts a flow of raw byte-channel resources into decoded resources: loading and failure states
 * pass through with their progress, exception and source, while each success is decoded, cached
 * and forwarded downstream.
 */
package io.kamel.core

import io.kamel.core.cache.Cache
import io.kamel.core.config.ResourceConfig
import io.kamel.core.decoder.Decoder
import io.ktor.utils.io.ByteReadChannel
import kotlinx.coroutines.flow.FlowCollector

class AnimatedImageResourceCollector<T : Any>(
    private val downstream: FlowCollector<Resource<T>>,
    private val decoder: Decoder<T>,
    private val resourceConfig: ResourceConfig,
    private val cache: Cache<Any, T>,
    private val cacheKey: Any,
) : FlowCollector<Resource<ByteReadChannel>> {
    override suspend fun emit(value: Resource<ByteReadChannel>) {
        val resource = when (value) {
            is Resource.Failure -> Resource.Failure(value.exception, value.source)
            is Resource.Loading -> Resource.Loading(value.progress, value.source)
            is Resource.Success -> {
                // Decoding happens inside emit, so a decoder exception propagates to the upstream
                // flow and nothing is cached or emitted for that value.
                val decoded = decoder.decode(value.value, resourceConfig)
                // Cached under cacheKey before emitting, so the decoded value is stored even if
                // downstream collection throws.
                cache.set(cacheKey, decoded)
                Resource.Success(decoded, value.source)
            }
        }
        downstream.emit(resource)
    }
}
