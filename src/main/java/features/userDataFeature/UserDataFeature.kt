package features.userDataFeature

import androidx.compose.ui.text.intl.Locale

// Only "ru" is supported besides the default "en".
fun getCurrentLocale(): String {
    // Only the language part is compared, so regional variants like ru-RU still map to "ru".
    return when (Locale.current.language) {
        "en" -> "en"
        "ru" -> "ru"
        else -> "en"
    }
}
