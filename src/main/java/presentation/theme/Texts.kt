/*
 * Builds the app's Compose text styles from shared resource colors and fonts, and scales every
 * font size by a platform multiplier. Each style reads fontSizeMultiplier, which is worked out
 * again on every access. Most styles wrap the sp value in remember, so at one call site the size
 * stays fixed while that call stays in the composition. The three main-screen styles recompute it
 * instead. Line heights stay at a fixed 20.sp on every platform, and correctForTv reuses the same
 * multiplier to scale Dp values, but only on TV.
 */
package presentation.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

import com.app.resources.MR

import dev.icerock.moko.resources.ColorResource
import dev.icerock.moko.resources.compose.colorResource
import dev.icerock.moko.resources.compose.fontFamilyResource

import presentation.navigation.root.isIOS
import presentation.navigation.root.isTv

// Мультипликатор размера шрифта в зависимости от платформы
private val fontSizeMultiplier get() = when {
    // Checked before isTv, so if both report true the iOS factor wins; a base of 14 becomes
    // 14.42sp.
    isIOS() -> 1.03f // для iOS
    // On TV text shrinks: a base of 30 gives 24sp and 14 gives 11.2sp.
    isTv() -> 0.8f
    else -> 1f
}

/**
 * Scales only when isTv() is true, using fontSizeMultiplier, so on a non-iOS TV 40.dp becomes
 * 32.dp; otherwise the value comes back unchanged.
 */
fun Dp.correctForTv() = if(isTv()) this * fontSizeMultiplier else this

/**
 * remember has no keys, so 28 times the multiplier is computed once per call site and kept across
 * recompositions.
 */
@Composable
fun MainTitleTextStyle() = TextStyle(
    color = colorResource(MR.colors.mainTextColor),
    fontSize = remember{ (28 * fontSizeMultiplier).sp },
    fontFamily = fontFamilyResource(MR.fonts.opensans_bold),
    textAlign = TextAlign.Center
)

/**
 * lineHeight is a fixed 20.sp, so the 11.2sp TV text keeps the same line spacing as on other
 * platforms.
 */
@Composable
fun SubtitleTextStyle(textAlign: TextAlign = TextAlign.Center) = TextStyle(
    color = colorResource(MR.colors.mainTextColor),
    fontSize = remember{ (14 * fontSizeMultiplier).sp },
    fontFamily = fontFamilyResource(MR.fonts.opensans_regular),
    textAlign = textAlign,
    lineHeight = 20.sp
)

/**
 * Same metrics as SubtitleTextStyle, differing only in the accent color.
 */
@Composable
fun PasteCodeTextStyle(textAlign: TextAlign = TextAlign.Center) = TextStyle(
    color = colorResource(MR.colors.accentColor),
    fontSize = remember{ (14 * fontSizeMultiplier).sp },
    fontFamily = fontFamilyResource(MR.fonts.opensans_regular),
    textAlign = textAlign,
    lineHeight = 20.sp
)

// Элементы главного экрана
@Composable
fun MainVpnTitleTextStyle() = TextStyle(
    color = colorResource(MR.colors.mainTextColor),
    fontSize = (30 * fontSizeMultiplier).sp,
    fontFamily = fontFamilyResource(MR.fonts.playfairdisplay_regular),
    textAlign = TextAlign.Center
)
/**
 * As in the other main-screen styles, the size is not remembered, so fontSizeMultiplier is read
 * again on each recomposition.
 */
@Composable
fun MainVpnConnectionTextStyle() = TextStyle(
    color = colorResource(MR.colors.mainTextColor),
    fontSize = (30 * fontSizeMultiplier).sp,
    fontFamily = fontFamilyResource(MR.fonts.sora_regular),
    textAlign = TextAlign.Center
)

/**
 * Takes a resource rather than a Color and resolves it here; isBold swaps the Sora weight while
 * the base of 15 and the 20.sp line height stay the same.
 */
@Composable
fun MainVpnTextStyle(color: ColorResource = MR.colors.mainTextColor, isBold: Boolean = false) = TextStyle(
    color = colorResource(color),
    fontSize = (15 * fontSizeMultiplier).sp,
    fontFamily = fontFamilyResource(if (isBold) MR.fonts.sora_bold else MR.fonts.sora_regular),
    lineHeight = 20.sp
)

/**
 * The default color is resolved from resources in the caller's composition, and only when no color
 * is passed.
 */
@Composable
fun ButtonTextStyle(color: Color = colorResource(MR.colors.navBarButtonTextColor), textAlign: TextAlign = TextAlign.Center) = TextStyle(
    color = color,
    fontSize = remember{ ( 12 * fontSizeMultiplier ).sp },
    fontFamily = fontFamilyResource(MR.fonts.opensans_semibold),
    textAlign = textAlign
)

@Composable
fun BottomBarTextStyle() = TextStyle(
    color = colorResource(MR.colors.mainTextColor),
    fontSize = remember{ (10 * fontSizeMultiplier).sp },
    fontFamily = fontFamilyResource(MR.fonts.opensans_regular),
    textAlign = TextAlign.Center
)

@Composable
fun TextFieldTextStyle() = TextStyle(
    color = colorResource(MR.colors.mainTextColor),
    fontSize = remember{ (14 * fontSizeMultiplier).sp },
    fontFamily = fontFamilyResource(MR.fonts.opensans_regular),
    textAlign = TextAlign.Center
)

@Composable
fun PlaceholderTextStyle() = TextStyle(
    color = colorResource(MR.colors.textFieldPlaceholderColor),
    fontSize = remember{ (14 * fontSizeMultiplier).sp },
    fontFamily = fontFamilyResource(MR.fonts.opensans_regular),
    textAlign = TextAlign.Center
)

@Composable
fun OTPTextFieldTextStyle() = TextStyle(
    color = colorResource(MR.colors.mainTextColor),
    fontSize = remember{ (14 * fontSizeMultiplier).sp },
    fontFamily = fontFamilyResource(MR.fonts.opensans_bold),
    textAlign = TextAlign.Center
)

/**
 * Left-aligned title, meant to pair with the right-aligned DialogOkButtonTextStyle.
 */
@Composable
fun DialogTitleTextStyle() = TextStyle(
    color = colorResource(MR.colors.mainTextColor),
    fontSize = remember{ (20 * fontSizeMultiplier).sp },
    fontFamily = fontFamilyResource(MR.fonts.opensans_bold),
    textAlign = TextAlign.Left
)

@Composable
fun DialogOkButtonTextStyle(color: Color = colorResource(MR.colors.mainTextColor)) = TextStyle(
    color = color,
    fontSize = remember{ (14 * fontSizeMultiplier).sp },
    fontFamily = fontFamilyResource(MR.fonts.opensans_bold),
    textAlign = TextAlign.Right
)

@Composable
fun SendCodeAgainTextStyle(textAlign: TextAlign = TextAlign.Center) = TextStyle(
    color = colorResource(MR.colors.mainTextColor),
    fontSize = remember{ (10 * fontSizeMultiplier).sp },
    fontFamily = fontFamilyResource(MR.fonts.opensans_regular),
    textAlign = textAlign
)

/**
 * The defaults give left-aligned, undecorated regular text; bold switches to the bold Open Sans
 * face.
 */
@Composable
fun CardTextStyle(textAlign: TextAlign = TextAlign.Left, color: Color = colorResource(MR.colors.mainTextColor), decoration: TextDecoration = TextDecoration.None, bold: Boolean = false) = TextStyle(
    color = color,
    fontSize = remember{ ( 12 * fontSizeMultiplier ).sp },
    fontFamily = fontFamilyResource(if(bold) MR.fonts.opensans_bold else MR.fonts.opensans_regular),
    textDecoration = decoration,
    textAlign = textAlign
)

/**
 * Unlike CardTextStyle, color has no default and must be supplied.
 */
@Composable
fun SubscriptionTextStyle(textAlign: TextAlign = TextAlign.Left, color: Color, decoration: TextDecoration = TextDecoration.None, bold: Boolean = false
) = TextStyle(
    color = color,
    fontSize = remember{ ( 17 * fontSizeMultiplier ).sp },
    fontFamily = fontFamilyResource(if(bold) MR.fonts.opensans_bold else MR.fonts.opensans_regular),
    textDecoration = decoration,
    textAlign = textAlign
)

@Composable
fun SaleBadgeTextStyle(textAlign: TextAlign = TextAlign.Center, color: Color = colorResource(MR.colors.navBarButtonTextColor) ) = TextStyle(
    color = color,
    fontSize = remember{ (10 * fontSizeMultiplier).sp },
    fontFamily = fontFamilyResource(MR.fonts.opensans_bold),
    textAlign = textAlign
)

/**
 * No textAlign is set, so alignment falls to the TextStyle default or to whatever the caller
 * merges in.
 */
@Composable
fun NavBarTitleTextStyle() = TextStyle(
    color = colorResource(MR.colors.mainTextColor),
    fontSize = remember{ (36 * fontSizeMultiplier).sp },
    fontFamily = fontFamilyResource(MR.fonts.opensans_semibold)
)

@Composable
fun VPNButtonTextStyle(): TextStyle {
    val locale = Locale.current
    // Для русского языка используется меньший шрифт
    val isRu = derivedStateOf {
        // Only the language prefix is compared, so a language code beginning with ru, such as that
        // of ru-RU, selects the smaller size.
        locale.language.startsWith("ru")
    }
    // Both sizes are remembered up front, and the locale only picks between them: Russian on iOS
    // gives 14.42sp, and the default on a non-iOS TV gives 13.6sp.
    val ruFontSize = remember{ (14 * fontSizeMultiplier).sp }
    val defaultFontSize = remember{ (17 * fontSizeMultiplier).sp }
    // No color is set, so it stays unspecified and comes from whatever the caller merges in or the
    // text composable's default.
    return TextStyle(
        fontSize = if (isRu.value) ruFontSize else defaultFontSize,
        fontFamily = fontFamilyResource(MR.fonts.opensans_semibold),
        textAlign = TextAlign.Center
    )
}

/**
 * The JvmName keeps this from clashing with the Dp.correctForTv extension, which would otherwise
 * compile to the same JVM signature.
 */
@JvmName("correctDpForTv")
fun correctForTv(dp: Dp) = dp.correctForTv()
