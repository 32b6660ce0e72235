package presentation.modules.mainVPNButton

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import io.kamel.image.PainterFailure

// Painter result shown while loading: always a failure
val PainterLoadingFallback: @Composable (Float) -> Result<Painter> = {
    Result.failure<Painter>(PainterFailure())
}
