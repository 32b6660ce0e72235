/*
 * Normalises a request or URL path to a leading-slash form without leading empty segments, giving
 * "/" when nothing remains.
 */
package core.interceptors

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.Url

internal fun HttpRequestBuilder.encodedPathOrSlash(): String =
    url.pathSegments.dropWhile { it.isEmpty() }.joinToString("/", prefix = "/").ifBlank { "/" }

internal fun Url.encodedPathOrSlash(): String =
    pathSegments.dropWhile { it.isEmpty() }.joinToString("/", prefix = "/").ifBlank { "/" }
