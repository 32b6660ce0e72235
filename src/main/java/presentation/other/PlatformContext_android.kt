package presentation.other

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import core.PlatformContext
import java.lang.ref.WeakReference

@Composable
internal fun PlatformContextProvider(): PlatformContext {
    // Obtain the LocalContext in a composable context
    val context = LocalContext.current

    // Return a PlatformContext object wrapping the context using WeakReference
    return PlatformContext(WeakReference(context))
}
