// Stand-in for compose-imageloader's component registry (see ../ImageLoader.kt).
package com.seiko.imageloader.component

import android.content.Context

class ComponentRegistryBuilder {
    var context: Context? = null
}

/** Registers the default Android decoders and fetchers, which need the application context. */
fun ComponentRegistryBuilder.setupDefaultComponents(context: Context) {
    // Only keeps the context, while the library adds its decoders and fetchers here.
    this.context = context.applicationContext
}
