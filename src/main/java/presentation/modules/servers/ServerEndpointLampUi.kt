package presentation.modules.servers

import androidx.compose.ui.graphics.Color

/** Цвет и описание индикатора сервера. */
internal data class ServerEndpointLampUi(
    val color: Color,
    val contentDescription: String,
)
