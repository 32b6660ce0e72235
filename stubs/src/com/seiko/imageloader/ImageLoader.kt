// Stand-in for compose-imageloader (com.seiko.imageloader), whose Android core the registry does
// not serve: only the members the app calls. The app provides a loader with its cache settings;
// image loading itself goes through Kamel.
package com.seiko.imageloader

import androidx.compose.runtime.staticCompositionLocalOf
import com.seiko.imageloader.component.ComponentRegistryBuilder
import okio.Path

/**
 * Only holds the configured values; unlike compose-imageloader's loader, it cannot load or cache
 * any image.
 */
class ImageLoader(
    val memoryCacheMaxSizeBytes: Int,
    val diskCacheDirectory: Path?,
    val diskCacheMaxSizeBytes: Int,
    val components: ComponentRegistryBuilder,
)

class MemoryCacheConfigBuilder {
    var maxSize = 0
    fun maxSizeBytes(size: Int) { maxSize = size }
}

class DiskCacheConfigBuilder {
    var directory: Path? = null
    var maxSize = 0
    fun directory(path: Path) { directory = path }
    fun maxSizeBytes(size: Int) { maxSize = size }
}

class InterceptorsBuilder {
    val memory = MemoryCacheConfigBuilder()
    val disk = DiskCacheConfigBuilder()
    fun memoryCacheConfig(block: MemoryCacheConfigBuilder.() -> Unit) = memory.block()
    fun diskCacheConfig(block: DiskCacheConfigBuilder.() -> Unit) = disk.block()
}

class ImageLoaderConfigBuilder {
    val interceptors = InterceptorsBuilder()
    val components = ComponentRegistryBuilder()
    fun interceptor(block: InterceptorsBuilder.() -> Unit) = interceptors.block()
    fun components(block: ComponentRegistryBuilder.() -> Unit) = components.block()
}

fun ImageLoader(block: ImageLoaderConfigBuilder.() -> Unit): ImageLoader {
    val config = ImageLoaderConfigBuilder().apply(block)
    return ImageLoader(
        config.interceptors.memory.maxSize,
        config.interceptors.disk.directory,
        config.interceptors.disk.maxSize,
        config.components,
    )
}

val LocalImageLoader = staticCompositionLocalOf<ImageLoader> { error("No ImageLoader provided") }
