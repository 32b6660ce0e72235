/*
 * Builds one shared Kamel image-loading configuration. It starts from the library defaults, then
 * registers SVG, bitmap and vector decoders, file and HTTP fetchers, and a URL mapper. The HTTP
 * fetcher's Ktor client also gets a response cache, retries on failed status and INFO-level
 * logging.
 */
package presentation.other

import io.kamel.core.config.KamelConfig
import io.kamel.core.config.fileFetcher
import io.kamel.core.config.httpFetcher
import io.kamel.core.config.urlMapper
import io.kamel.core.config.takeFrom
import io.kamel.image.config.Default
import io.kamel.image.config.imageBitmapDecoder
import io.kamel.image.config.imageVectorDecoder
import io.kamel.image.config.svgDecoder
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.SIMPLE
import io.ktor.http.isSuccess

val kamelConfig = KamelConfig {
    takeFrom(KamelConfig.Default)

    imageBitmapCacheSize = 100
    svgDecoder()
    fileFetcher()
    urlMapper()
    imageBitmapDecoder()
    imageVectorDecoder()
    httpFetcher {
        // 10 MB HTTP cache size
        httpCache(10L * 1024 * 1024) /* 10,485,760 bytes */
        install(HttpRequestRetry) {
            maxRetries = 3
            // Any status outside 200-299, such as 404 or 500, is retried, up to three times after
            // the first attempt.
            retryIf { _, response ->
                !response.status.isSuccess()
            }
        }
        Logging {
            level = LogLevel.INFO
            logger = Logger.SIMPLE
        }
    }
}
