/*
 * Bundles one drawer menu entry's text, icon, click action and enabled flag.
 */
package presentation.modules.mainVPNButton

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Generated equals and copy include onClick; enabled defaults to true when omitted.
 */
data class VpnDrawerMenuItem(
    val title: String,
    val description: String,
    val icon: ImageVector,
    val onClick: () -> Unit,
    val enabled: Boolean = true
)
