/*
 * Builds an ImageLoader with byte-limited memory and disk caches, the disk cache kept in the app
 * cache directory, plus the default components.
 */
package presentation.localProviders

import com.seiko.imageloader.ImageLoader

fun generateImageLoader(
  memCacheSize: Int = 32 * 1024 * 1024, // 32 MB
  diskCacheSize: Int = 512 * 1024 * 1024 // 512 MB
): ImageLoader {
  return ImageLoader {
    interceptor {
      memoryCacheConfig {
        maxSizeBytes(memCacheSize)
      }

      diskCacheConfig {
        directory(getImageCacheDirectoryPath())
        maxSizeBytes(diskCacheSize)
      }
    }
    components {
      // Calls the zero-argument extension, which supplies the platform context.
      setupDefaultComponents()
    }
  }
}
