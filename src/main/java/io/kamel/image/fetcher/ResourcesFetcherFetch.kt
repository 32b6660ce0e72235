package io.kamel.image.fetcher

import io.kamel.core.Resource
import io.ktor.http.Url
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.toByteReadChannelWithArrayPool
import kotlinx.coroutines.flow.FlowCollector

/**
 * Fetch the data from the given [url] and open it as a [Resource.Success].
 */
internal suspend fun FlowCollector<Resource<ByteReadChannel>>.emitResourceChannel(
    url: Url,
    fetcher: ResourcesFetcher,
) {
    // The URL path must be a numeric resource id; any other path throws IllegalArgumentException.
    val id = requireNotNull(getPath(url).toIntOrNull()) { "Invalid resource id $url" }
    val resources = fetcher.context.resources
    // Wraps the raw resource stream as a coroutine channel that uses pooled buffers.
    val input = resources.openRawResource(id).toByteReadChannelWithArrayPool()
    emit(Resource.Success(input))
}
