package presentation.modules.mainVPNButton

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import io.kamel.image.PainterFailure

// Painter result shown on a load error: always a failure
val PainterErrorFallback: @Composable (Throwable) -> Result<Painter> = {
    Result.failure<Painter>(PainterFailure())
}
