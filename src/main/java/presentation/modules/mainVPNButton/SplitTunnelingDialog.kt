/*
 * Shows the split-tunnelling dialog and builds its lazy list. The dialog seeds local Compose state
 * from SharedManager once, filters the loaded apps by the search text, splits the matches into
 * checked and unchecked groups, and hands all of it to the list builder. Every control writes its
 * new value into that local state and then calls persistAndMaybeRecreate. That call copies the
 * whole set of settings back to SharedManager and asks the view model to rebuild the tunnel when
 * the VPN is active. The search field's list index is fixed by the order of the items added before
 * it, so the constant must move with them.
 */
package presentation.modules.mainVPNButton

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.resources.MR
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import presentation.modules.mainVPNButton.splitTunneling.SplitTunnelAppsListState
import presentation.modules.mainVPNButton.splitTunneling.SplitTunnelLaunchableApp
import presentation.modules.mainVPNButton.splitTunneling.rememberSplitTunnelLaunchableAppsState
import utils.preferences.SharedManager

/**
 * Shared by the loading spinner, the Selected section header and the close labels in
 * SplitTunnelingDialogParts, so the dialog keeps one accent.
 */
internal val SplitAccentGreen = Color(0xFF2BD67B)

/** Index of the search field among the list's items (summary, switch, mode, help, caption). */
private const val SEARCH_FIELD_LIST_INDEX = 5

/**
 * The split-tunnelling dialog: the switch, bypass or VPN-only mode, and the installed apps to
 * pick, searchable. Every change is saved and reconnects a running tunnel.
 */
@Composable
fun SplitTunnelingDialog(viewModel: IMainVPNButtonViewModel, sharedManager: SharedManager, vpnButtonState: VpnState, onDismiss: () -> Unit) {
    // SharedManager is read only on first composition; after that this set is the working copy,
    // and it reaches storage only through persist. Converting to a set collapses duplicate package
    // names and makes the membership tests below cheap.
    val selected = remember { mutableStateOf(sharedManager.splitTunnelingPackages.toSet()) }
    val splitEnabled = remember { mutableStateOf(sharedManager.splitTunnelingEnabled) }
    val bypassMode = remember { mutableStateOf(sharedManager.splitTunnelingBypassSelected) }
    val searchText = remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val appsState = rememberSplitTunnelLaunchableAppsState()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = SplitTunnelingDialogParts.dialogTitle,
        text = {
            when (appsState) {
                is SplitTunnelAppsListState.Loading -> CircularProgressIndicator(color = SplitAccentGreen)
                is SplitTunnelAppsListState.Ready -> {
                    // Trimmed and lower-cased, so "  MAIL " matches any label or package name
                    // containing "mail". An empty or blank query keeps every app.
                    val query = searchText.value.trim().lowercase()
                    val apps = appsState.apps.filter {
                        query.isEmpty() || query in it.label.lowercase() || query in it.packageName.lowercase()
                    }
                    // Both groups are cut from the filtered list, so a checked app that misses the
                    // search is hidden from the Selected section too. Each group keeps the order
                    // of the loaded list.
                    val content = SplitTunnelLazyListContentLambda(
                        apps,
                        apps.filter { it.packageName in selected.value },
                        apps.filterNot { it.packageName in selected.value },
                        sharedManager, vpnButtonState, viewModel, selected, splitEnabled, bypassMode,
                        SEARCH_FIELD_LIST_INDEX, coroutineScope, listState, searchText,
                    )
                    // The 480 dp cap makes a long app list scroll inside the dialog instead of
                    // growing it.
                    LazyColumn(modifier = Modifier.heightIn(max = 480.dp), state = listState) { content(this) }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss, content = SplitTunnelingDialogParts.closeButtonLabel) },
        containerColor = Color(0xFF1C2447),
    )
}

/** The dialog's list; the order of the first items fixes [searchFieldListIndex]. */
fun splitTunnelLazyListContent(
    apps: List<SplitTunnelLaunchableApp>,
    pinnedApps: List<SplitTunnelLaunchableApp>,
    otherApps: List<SplitTunnelLaunchableApp>,
    sharedManager: SharedManager,
    vpnButtonState: VpnState,
    viewModel: IMainVPNButtonViewModel,
    selected: MutableState<Set<String>>,
    splitEnabled: MutableState<Boolean>,
    bypassMode: MutableState<Boolean>,
    searchFieldListIndex: Int,
    coroutineScope: CoroutineScope,
    listState: LazyListState,
    searchText: MutableState<String>,
    listScope: LazyListScope,
) = with(listScope) {
    // Reads all three state values at call time and saves them together. Each handler must assign
    // its new value first and call persist second, or the old value would be saved.
    val persist = {
        persistAndMaybeRecreate(sharedManager, vpnButtonState, viewModel, splitEnabled.value, bypassMode.value, selected.value)
    }
    item { Text(stringResource(MR.strings.splitTunnelAndroidSummary), color = Color.LightGray, fontSize = 13.sp) }
    item {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(MR.strings.splitTunnelEnable), color = Color.White, modifier = Modifier.weight(1f))
            // Turning the switch off keeps the chosen packages and mode; only the enabled flag
            // changes.
            Switch(checked = splitEnabled.value, onCheckedChange = { splitEnabled.value = it; persist() })
        }
    }
    item(content = SplitTunnelingDialogParts.modeSectionTitleItem)
    item {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The two chips form one choice over a single boolean, true for bypass and false for
            // VPN-only, so exactly one is ever selected. Tapping the chip that is already selected
            // still saves and may reconnect.
            FilterChip(
                selected = bypassMode.value,
                onClick = { bypassMode.value = true; persist() },
                label = SplitTunnelingDialogParts.bypassModeLabel,
                modifier = Modifier.weight(1f),
            )
            FilterChip(
                selected = !bypassMode.value,
                onClick = { bypassMode.value = false; persist() },
                label = SplitTunnelingDialogParts.vpnOnlyModeLabel,
                modifier = Modifier.weight(1f),
            )
        }
        Text(
            stringResource(if (bypassMode.value) MR.strings.splitTunnelModeHelpBypass else MR.strings.splitTunnelModeHelpAllowlist),
            color = Color.LightGray,
            fontSize = 12.sp,
        )
        // Asks SharedManager, not the local state, so it reflects what persist last saved. This
        // item reads bypassMode, so a mode change recomposes it and re-runs the check.
        if (sharedManager.isSplitTunnelAllowListInvalid()) {
            SplitTunnelingDialogParts.allowListWarningItem(this)
        }
    }
    item {
        Spacer(Modifier.height(12.dp))
        Text(
            stringResource(if (bypassMode.value) MR.strings.splitTunnelAppListCaptionBypass else MR.strings.splitTunnelAppListCaptionAllowlist),
            color = Color.White,
            fontSize = 14.sp,
        )
    }
    item {
        OutlinedTextField(
            value = searchText.value,
            onValueChange = { searchText.value = it },
            modifier = Modifier.fillMaxWidth().onFocusChanged {
                // Scrolling suspends, so it runs in the remembered scope. It targets
                // searchFieldListIndex, which must equal the field's real position, 5 here after
                // the summary, switch, mode title, chips and caption items.
                if (it.isFocused) coroutineScope.launch { scrollToSearchField(listState, searchFieldListIndex) }
            },
            singleLine = true,
            placeholder = SplitTunnelingDialogParts.searchPlaceholder,
        )
    }
    // Shown when nothing matches the search or no apps loaded. Both sections below are cut from
    // the same list, so they are skipped then.
    if (apps.isEmpty()) item(content = SplitTunnelingDialogParts.noAppsMatchItem)
    if (pinnedApps.isNotEmpty()) {
        item { Text(stringResource(MR.strings.splitTunnelSectionSelected), color = SplitAccentGreen, fontSize = 13.sp) }
        // Count-based items: each call receives an index into pinnedApps, so the composable must
        // use the same list that gave the count.
        items(pinnedApps.size, itemContent = SplitTunnelPinnedItemComposable(pinnedApps, sharedManager, vpnButtonState, viewModel, selected, splitEnabled, bypassMode))
    }
    if (otherApps.isNotEmpty()) {
        item { Text(stringResource(MR.strings.splitTunnelSectionOther), color = Color.LightGray, fontSize = 13.sp) }
        items(otherApps.size, itemContent = SplitTunnelOtherItemComposable(otherApps, sharedManager, vpnButtonState, viewModel, selected, splitEnabled, bypassMode))
    }
}

/** One app: its name and package, checked while it is in the list. */
@Composable
fun SplitTunnelAppRow(app: SplitTunnelLaunchableApp, isPinned: Boolean, splitEnabled: Boolean, onToggle: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(app.label, color = Color.White, fontSize = 14.sp)
            Text(app.packageName, color = Color.Gray, fontSize = 11.sp)
        }
        Checkbox(checked = isPinned, onCheckedChange = onToggle, enabled = splitEnabled)
    }
}

/** Saves the split-tunnel settings that the service reads at connect, and reconnects a running tunnel. */
fun persistAndMaybeRecreate(
    sharedManager: SharedManager,
    vpnButtonState: VpnState,
    viewModel: IMainVPNButtonViewModel,
    splitEnabled: Boolean,
    bypassMode: Boolean,
    packages: Set<String>,
) {
    // All three values are written on every call, whichever one changed, so storage always matches
    // the dialog's state as a whole.
    sharedManager.splitTunnelingEnabled = splitEnabled
    sharedManager.splitTunnelingBypassSelected = bypassMode
    sharedManager.splitTunnelingPackages = packages.toList()
    // Only an ACTIVE tunnel is rebuilt. In any other state the saved values simply wait for the
    // next connect.
    if (vpnButtonState == VpnState.ACTIVE) viewModel.recreateVpnIfActive()
}

/**
 * A card whose body is SplitTunnelingDialogParts.shortcutsExampleCardContent: a title and two
 * monospace example lines.
 */
@Composable
fun IosShortcutsAutomationExampleCard() {
    Card(content = SplitTunnelingDialogParts.shortcutsExampleCardContent)
}
