/*
 * Wraps content in a Material Surface after providing graphics values, the injected platform, an
 * image loader and the Kamel config as composition locals, then passes a dark flag to
 * SystemAppearance. AppTheme keeps its own flag and does not provide LocalThemeIsDark.
 */
package presentation.theme

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.seiko.imageloader.LocalImageLoader

import core.Injector
import core.Platform

import io.kamel.image.config.LocalKamelConfig

import presentation.localProviders.AppGraphics
import presentation.localProviders.LocalGraphicsProvider
import presentation.localProviders.LocalPlatformProvider
import presentation.localProviders.generateImageLoader
import presentation.other.kamelConfig

/**
 * Without a provider, reads get a default state holding true, so the theme counts as dark.
 */
val LocalThemeIsDark: ProvidableCompositionLocal<MutableState<Boolean>> = compositionLocalOf { mutableStateOf(true) }

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // Kept across recompositions and starts true, so SystemAppearance receives true (light icons
    // on the dark bars) until something sets the value.
    val darkTheme = remember { mutableStateOf(true) }
    // Everything inside this block, content included, reads these provided values.
    CompositionLocalProvider(
        LocalGraphicsProvider provides AppGraphics(),
        LocalPlatformProvider provides Injector.core.get<Platform>(),
        LocalImageLoader provides generateImageLoader(),
        LocalKamelConfig provides kamelConfig
    ) {
        // A dark theme passes true here.
        SystemAppearance(darkTheme.value)
        Surface(
            content = content
        )
    }
}
