/*
 * Takes the Android context from the Platform in the core injector, both to register the image
 * loader's default components and to find the app cache directory.
 */
package presentation.localProviders

import com.seiko.imageloader.component.ComponentRegistryBuilder
import com.seiko.imageloader.component.setupDefaultComponents
import core.Injector
import core.Platform
import okio.Path
import okio.Path.Companion.toPath

fun ComponentRegistryBuilder.setupDefaultComponents() {
  // The library overload takes a context, so this zero-argument extension supplies it itself.
  setupDefaultComponents(Injector.core.get<Platform>().context)
}

fun getImageCacheDirectoryPath(): Path {
  return Injector.core.get<Platform>().context.cacheDir.absolutePath.toPath()
}
