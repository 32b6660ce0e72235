/*
 * Renders the settings screen for an ISettingsComponent. It shows a scrolling column with back
 * navigation, optional rate and share buttons, a debug-only block describing backend host state, a
 * sign-out row and the user's email, followed by a footer version line that sits above a bottom
 * spacer. State comes in from the component's viewModel (backendHostsDebugUi collected as Compose
 * state), from the component's dialog slot, and from a SharedManager resolved through Injector.
 * User actions go back out as viewModel and component calls. A KotlinBus subscription clears the
 * locally tracked focused item whenever the tab bar gains focus, and the debug text is built by
 * formatIndexedHosts and laid out by DebugHostsTextBlock.
 */
package presentation.modules.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.app.resources.MR
import com.arkivanov.decompose.extensions.compose.subscribeAsState

import core.Injector
import core.isDebug

import dev.icerock.moko.resources.compose.stringResource

import features.backendHosts.BackendHostListSource

import presentation.localProviders.localGraphicsProvider
import presentation.modules.dialogs.DefaultDialogView
import presentation.navigation.root.isAndroid
import presentation.navigation.root.isMobile
import presentation.theme.MainVpnTextStyle
import presentation.theme.NavBarTitleTextStyle
import presentation.views.BaseButton
import presentation.views.LogOutRow

import utils.device_info.deviceInfo
import utils.events.KotlinBus
import utils.events.SharedEvents
import utils.events.TabBarFocusChanged
import utils.preferences.SharedManager

/**
 * Recomposes from three observed sources: the debug host state, the dialog slot and
 * currentFocusedItem. SharedManager fields such as appRated and userEmail are read directly during
 * composition rather than through a collected flow.
 */
@Composable
fun SettingsScreen(
    component: ISettingsComponent
) {
    // Holds the key of the highlighted focusable item. The only key set on this screen is
    // "LogOutRow", and resetting the value removes that row's highlight.
    val currentFocusedItem = remember { mutableStateOf("") }
    // The loading flag in this snapshot gates both refresh buttons, and the other fields fill the
    // debug text blocks.
    val backendHostsDebug by component.viewModel.backendHostsDebugUi.collectAsState()
    // The key true never changes, so the subscription is registered once when the screen enters
    // composition, not again on each recomposition.
    LaunchedEffect(true) {
        KotlinBus.subscribe {
            // Only the tab bar gaining focus clears the highlight. A TabBarFocusChanged event with
            // isFocused false leaves it unchanged.
            if (it is TabBarFocusChanged && it.isFocused) {
                currentFocusedItem.value = ""
            }
        }
    }
    // Resolved from Injector on each recomposition and read for the rated flag and the user's
    // email.
    val sharedManager: SharedManager = Injector.core.get<SharedManager>()
    val graphicsProvider = localGraphicsProvider.current
    val bottomButtonOffsetAboveTabBar = graphicsProvider.bottomButtonOffsetAboveTabBar

    val density = LocalDensity.current
    // Only whether this bottom system-bar inset is zero matters in the calculation below.
    val bottomInset = WindowInsets.systemBars.getBottom(density).dp
    // Resolved here in composable scope because the share onClick lambda is not composable and
    // cannot call stringResource itself.
    val shareAppText = stringResource(MR.strings.shareAppText)
    val bottomOffsetState = remember(bottomInset, bottomButtonOffsetAboveTabBar) { //握っている変数の状態でメモライズする
        derivedStateOf {
            // On a non-Android platform with a nonzero bottom inset, the spacer shrinks by 16dp.
            // For example, an 80dp offset becomes 64dp. On Android, or with a zero inset, it stays
            // 80dp.
            if (bottomInset != 0.dp && !isAndroid()) {
                bottomButtonOffsetAboveTabBar - 16.dp
            } else {
                bottomButtonOffsetAboveTabBar
            }
        }
    }

    // The dialog slot's active child chooses which confirmation dialog overlays the screen. Both
    // cases use DefaultDialogView with the same title, differ only in the message, and pass their
    // own child component.
    when (val dialog = component.dialog.subscribeAsState().value.child?.instance) {
        is ISettingsComponent.DialogChild.SignOutDialog -> DefaultDialogView(
            title = stringResource(MR.strings.settingsScreenAttentionDialogTitle),
            message = stringResource(MR.strings.settingsScreenSignOutDialogMessage),
            component = dialog.component,
        )

        is ISettingsComponent.DialogChild.RemoveAccountDialog -> DefaultDialogView(
            title = stringResource(MR.strings.settingsScreenAttentionDialogTitle),
            message = stringResource(MR.strings.settingsScreenRemoveAccountDialogMessage),
            component = dialog.component,
        )

        // No active child, so no dialog is drawn.
        null -> {}
    }

    // SpaceBetween combined with the weighted first child pushes the footer to the bottom, while
    // the content above scrolls within the remaining height.
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.SpaceBetween) {
        // weight(1f) gives the scroll area a bounded height, so the footer column below keeps its
        // place outside the scroll.
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 4.dp, top = 8.dp, end = 24.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                IconButton({ component.onBackFromSettings() }) {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = "back to main",
                    )
                }

                Text(
                    stringResource(MR.strings.settingsScreenTitle),
                    style = NavBarTitleTextStyle(),
                    modifier = Modifier.padding(top = 8.dp)
                )
            }

            Spacer(modifier = Modifier.height(24.dp))

            // Rate and share appear only in non-debug mobile builds and only until SharedManager
            // records the app as rated. Because both buttons share this condition, sharing
            // disappears after rating too.
            if (!isDebug() && isMobile() && !sharedManager.appRated) {
                BaseButton(
                    text = stringResource(MR.strings.rateApp),
                    onClick = { component.viewModel.onRateAppTapped() },
                    modifier = Modifier.padding(vertical = 10.dp),
                )

                // The shared text is the localized message, a blank line, then a fixed link,
                // passed to the viewModel as one string.
                BaseButton(
                    text = stringResource(MR.strings.shareApp),
                    onClick = {
                        val text = "$shareAppText\n\nhttps://app.product.example"
                        component.viewModel.onShareAppTapped(text)
                    },
                    modifier = Modifier.padding(vertical = 10.dp),
                )
            }

            // Debug builds get a banner card, two host refresh actions and four text blocks
            // dumping the current backend host state.
            if (isDebug()) {
                Card(
                    modifier = Modifier
                        .padding(horizontal = 24.dp)
                        .fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = Color.DarkGray)
                ) {
                    Text(
                        text = "Debug build package is \"app.product.test\"",
                        modifier = Modifier
                            .padding(8.dp)
                            .align(Alignment.CenterHorizontally),
                        textAlign = TextAlign.Center,
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp
                    )
                }
                Spacer(modifier = Modifier.height(10.dp))
                // Both refresh buttons are disabled while isLoadingHosts is true and become
                // tappable again only when a new snapshot reports loading finished.
                BaseButton(
                    text = stringResource(MR.strings.settingsScreenRefreshBackendHosts),
                    onClick = { component.viewModel.onRefreshBackendHostsTapped() },
                    modifier = Modifier.padding(vertical = 6.dp),
                    enabled = !backendHostsDebug.isLoadingHosts
                )
                BaseButton(
                    text = stringResource(MR.strings.settingsScreenRefreshHostsFromMail),
                    onClick = { component.viewModel.onRefreshHostsFromMailTapped() },
                    modifier = Modifier.padding(vertical = 6.dp),
                    enabled = !backendHostsDebug.isLoadingHosts
                )
                Spacer(modifier = Modifier.height(8.dp))
                // An empty status line is shown as a dash, so this block never renders with an
                // empty body.
                DebugHostsTextBlock(
                    title = stringResource(MR.strings.settingsDebugHostsStatus),
                    body = backendHostsDebug.statusLine.ifEmpty { "—" }
                )
                Spacer(modifier = Modifier.height(12.dp))
                DebugHostsTextBlock(
                    title = stringResource(MR.strings.settingsDebugHostsUsedTitle),
                    body = buildString {
                        // Each fact gets its own line: active base URL, list source, installed
                        // Ktor host header (dash when empty), debug index, prod index and the IMAP
                        // override state.
                        appendLine("${stringResource(MR.strings.settingsDebugHostsActiveBase)}: ${backendHostsDebug.activeBaseUrl}")
                        val listSourceTitle = stringResource(MR.strings.settingsDebugHostsListSource)
                        // This expression lists every case without an else, so a new
                        // BackendHostListSource value will not compile until it gets a label here.
                        val hostListSourceLabel = when (backendHostsDebug.hostListSource) {
                            BackendHostListSource.API -> stringResource(MR.strings.settingsDebugHostsSourceApi)
                            BackendHostListSource.IMAP -> stringResource(MR.strings.settingsDebugHostsSourceImap)
                            BackendHostListSource.EMBEDDED -> stringResource(MR.strings.settingsDebugHostsSourceEmbedded)
                            BackendHostListSource.UNKNOWN -> stringResource(MR.strings.settingsDebugHostsSourceUnknown)
                        }
                        // Shows the localized label followed by the source's raw wireValue in
                        // parentheses.
                        appendLine(
                            "$listSourceTitle: $hostListSourceLabel " +
                                "(${backendHostsDebug.hostListSource.wireValue})"
                        )
                        appendLine(
                            "${stringResource(MR.strings.settingsDebugHostsKtorHeader)}: ${backendHostsDebug.ktorHostInstalled.ifEmpty { "—" }}"
                        )
                        appendLine("${stringResource(MR.strings.settingsDebugHostsDebugIndex)}: ${backendHostsDebug.debugIndex}")
                        appendLine("${stringResource(MR.strings.settingsDebugHostsProdIndex)}: ${backendHostsDebug.prodIndex}")
                        // The chosen string reflects whether an IMAP server override is cached,
                        // and the appendLine() call after it ends the line.
                        append(stringResource(if (backendHostsDebug.imapServerOverrideCached) MR.strings.settingsDebugHostsImapCached else MR.strings.settingsDebugHostsImapLocal))
                        appendLine()
                    }
                )
                Spacer(modifier = Modifier.height(12.dp))
                DebugHostsTextBlock(
                    title = stringResource(MR.strings.settingsDebugHostsCachedTitle),
                    body = buildString {
                        // The prod chain comes first and the debug chain second, separated by a
                        // blank line. Empty lists show the localized empty label via
                        // formatIndexedHosts.
                        appendLine("${stringResource(MR.strings.settingsDebugHostsProdChain)}:")
                        appendLine(formatIndexedHosts(backendHostsDebug.prodCached, stringResource(MR.strings.settingsDebugHostsEmptyList)))
                        appendLine()
                        appendLine("${stringResource(MR.strings.settingsDebugHostsDebugChain)}:")
                        appendLine(formatIndexedHosts(backendHostsDebug.debugCached, stringResource(MR.strings.settingsDebugHostsEmptyList)))
                        // lastUpdatedMs is printed as the raw number, with no date formatting.
                        appendLine(
                            "${stringResource(MR.strings.settingsDebugHostsLastUpdated)}: ${backendHostsDebug.lastUpdatedMs}"
                        )
                    }
                )
                Spacer(modifier = Modifier.height(12.dp))
                DebugHostsTextBlock(
                    title = stringResource(MR.strings.settingsDebugHostsLastApiTitle),
                    body = buildString {
                        // The last-API and last-mail blocks share one layout: a "prod:" heading,
                        // its list, a "debug:" heading, its list, then a newline.
                        appendLine("prod:")
                        appendLine(
                            formatIndexedHosts(
                                backendHostsDebug.lastApiProdRaw,
                                stringResource(MR.strings.settingsDebugHostsEmptyList)
                            )
                        )
                        appendLine("debug:")
                        // append is used here because formatIndexedHosts adds no trailing newline,
                        // and the appendLine() call after this one supplies exactly one.
                        append(
                            formatIndexedHosts(
                                backendHostsDebug.lastApiDebugRaw,
                                stringResource(MR.strings.settingsDebugHostsEmptyList)
                            )
                        )
                        appendLine()
                    }
                )
                Spacer(modifier = Modifier.height(12.dp))
                DebugHostsTextBlock(
                    title = stringResource(MR.strings.settingsDebugHostsLastMailTitle),
                    body = buildString {
                        // Same structure as the API block, filled from the raw lists last read
                        // from mail.
                        appendLine("prod:")
                        appendLine(
                            formatIndexedHosts(
                                backendHostsDebug.lastMailProdRaw,
                                stringResource(MR.strings.settingsDebugHostsEmptyList)
                            )
                        )
                        appendLine("debug:")
                        append(
                            formatIndexedHosts(
                                backendHostsDebug.lastMailDebugRaw,
                                stringResource(MR.strings.settingsDebugHostsEmptyList)
                            )
                        )
                        appendLine()
                    }
                )
                Spacer(modifier = Modifier.height(16.dp))
            }

            // Sign-out is hidden in debug builds. The row writes its key into currentFocusedItem
            // when focused, and its isFocused flag is derived from that key.
            if (!isDebug()) {
                LogOutRow(
                    onClick = { component.viewModel.onSignOutTapped() },
                    modifier = Modifier
                        .padding(vertical = 10.dp)
                        .onFocusChanged {
                            // Only gaining focus sets the key, and losing focus does not clear it.
                            // The row therefore stays highlighted until the tab bar takes focus
                            // and the bus handler resets the key.
                            if (it.isFocused) {
                                currentFocusedItem.value = "LogOutRow"
                            }
                        }.focusTarget(),
                    isFocused = currentFocusedItem.value == "LogOutRow"
                )
            }

            // Reads the email from SharedManager on each recomposition, printed after the
            // localized label.
            Text(
                text = "${stringResource(MR.strings.email_s)} ${sharedManager.userEmail}",
                modifier = Modifier
                    .padding(top = 20.dp)
                    .align(Alignment.CenterHorizontally),
                style = MainVpnTextStyle(),
            )
        }

        // This footer sits outside the scroll area, so the version line stays visible at the
        // bottom of the screen.
        Column {
            Text(
                text = "${stringResource(MR.strings.version_s)} ${deviceInfo.appVersion}",
                modifier = Modifier
                    .padding(bottom = 12.dp)
                    .align(Alignment.CenterHorizontally),
                style = MainVpnTextStyle(),
            )

            // The derived offset lifts the version text above the tab bar, and it is recomputed
            // only when the inset or graphics offset changes.
            Spacer(modifier = Modifier.height(bottomOffsetState.value))
        }
    }
}

/**
 * Numbers each URL from zero, one per line, with no trailing newline. For example, ["a", "b"]
 * gives "[0] a\n[1] b", while an empty list returns emptyLabel unchanged.
 */
private fun formatIndexedHosts(
    urls: List<String>,
    emptyLabel: String,
): String = if (urls.isEmpty()) emptyLabel else urls.mapIndexed { i, u -> "[$i] $u" }.joinToString("\n")

/**
 * Draws a title in the nav-bar title style over a body in the main text style, separated by 4dp
 * and indented 24dp on each side to match the debug card.
 */
@Composable
private fun DebugHostsTextBlock(
    title: String,
    body: String,
) {
    Column(modifier = Modifier.padding(horizontal = 24.dp)) {
        Text(
            text = title,
            style = NavBarTitleTextStyle(),
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = body,
            style = MainVpnTextStyle(),
        )
    }
}
