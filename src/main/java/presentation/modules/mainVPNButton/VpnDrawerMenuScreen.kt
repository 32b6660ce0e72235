/*
 * Builds the side drawer of the main VPN screen and the routing rules dialog it opens.
 * VpnDrawerMenuScreen subscribes to the view model's state holders and flows, renders a status
 * header and a column of menu rows, and toggles two local flags that show RouteDialog or
 * SplitTunnelingDialog over it. RouteDialog keeps edits in local state and writes each one to
 * SharedManager at once. It asks the view model to rebuild an active tunnel only when it closes.
 * The routing list builder adds items in a fixed order and splits the rules into domain and zone
 * sections by type.
 */
package presentation.modules.mainVPNButton

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.resources.MR
import com.arkivanov.decompose.extensions.compose.subscribeAsState
import core.Injector
import core.isDebug
import dev.icerock.moko.resources.compose.stringResource
import utils.extensions.formatIsoInstantToDisplayDate
import utils.preferences.RoutingDomain
import utils.preferences.RoutingEntryType
import utils.preferences.SharedManager

/**
 * The drawer's accent, used for menu icons and the routing dialog's highlighted text.
 */
internal val RouteAccentGreen = Color(0xFF2BD67B)

/** The menu icon of the main screen's header. */
@Composable
fun MenuButton() = MainVPNButtonScreenParts.menuIcon()

/**
 * The drawer: a status header (connection, server, usage or subscription, account), then the
 * menu items. Routing and split tunnelling open their dialogs over it.
 */
@Composable
fun VpnDrawerMenuScreen(component: IMainVPNButtonComponent, onDismiss: () -> Unit) {
    val viewModel = component.viewModel
    // remember keeps a single injector lookup for the life of the drawer instead of one on every
    // recomposition.
    val sharedManager = remember { Injector.core.get<SharedManager>() }
    // Decompose values are read with subscribeAsState and coroutine flows with collectAsState;
    // either one recomposes the drawer when its source changes.
    val vpnState by viewModel.vpnButtonState.subscribeAsState()
    val server by viewModel.selectedServer.subscribeAsState()
    val stats by viewModel.clientStats.subscribeAsState()
    val subscribed by viewModel.isSubscribed.collectAsState()
    val endIso by viewModel.subscriptionEndIso.collectAsState()
    var showRouting by remember { mutableStateOf(false) }
    var showSplit by remember { mutableStateOf(false) }
    // Resolved during composition because stringResource is composable and cannot be called inside
    // the click callback below.
    val shareText = stringResource(MR.strings.shareAppText)

    // Rebuilt on each recomposition, and the order here is the order of the rows. Items that leave
    // the drawer call onDismiss first, then hand off to the component or view model.
    val items = buildList {
        add(VpnDrawerMenuItem(stringResource(MR.strings.vpnSettingsScreenRoute), stringResource(MR.strings.vpnSettingsScreenRouteDescription), Icons.Default.List, { showRouting = true }))
        add(VpnDrawerMenuItem(stringResource(MR.strings.splitTunnelMenuTitle), stringResource(MR.strings.splitTunnelMenuDescription), Icons.Default.Settings, { showSplit = true }))
        add(VpnDrawerMenuItem(stringResource(MR.strings.rateApp), stringResource(MR.strings.vpnSettingsScreenRateAppDescription), Icons.Default.Star, viewModel::onRateAppTapped))
        add(VpnDrawerMenuItem(stringResource(MR.strings.shareApp), stringResource(MR.strings.vpnSettingsScreenShareAppDescription), Icons.Default.Share, { viewModel.onShareAppTapped(shareText) }))
        // The settings row has a description only in debug builds; otherwise it gets an empty
        // string.
        add(
            VpnDrawerMenuItem(
                stringResource(MR.strings.settingsScreenTitle),
                if (isDebug()) stringResource(MR.strings.vpnSettingsScreenDebugHostsDescription) else "",
                Icons.Default.AccountCircle,
                { onDismiss(); component.onSettingsTapped() },
            )
        )
        add(VpnDrawerMenuItem(stringResource(MR.strings.settingsScreenSignOutOption), stringResource(MR.strings.vpnSettingsScreenSignOutDescription), Icons.Default.ExitToApp, { onDismiss(); viewModel.onSignOutTapped() }))
        add(VpnDrawerMenuItem(stringResource(MR.strings.settingsScreenDeleteAccountOption), stringResource(MR.strings.vpnSettingsScreenDeleteAccountDescription), Icons.Default.Delete, { onDismiss(); viewModel.onDeleteAccountTapped() }))
    }

    // The whole drawer scrolls as one column, so long content or small screens do not clip the
    // menu.
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(stringResource(MR.strings.vpnSettingsScreenTitle), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        StatusLine(
            stringResource(MR.strings.vpnSettingsScreenConnectionStatus),
            stringResource(if (vpnState == VpnState.ACTIVE) MR.strings.vpnSettingsScreenConnected else MR.strings.vpnSettingsScreenDisconnected),
        )
        // Shows the none label while no server value is held.
        StatusLine(stringResource(MR.strings.vpnSettingsScreenServer), server.value?.country ?: stringResource(MR.strings.vpnSettingsScreenNone))
        // Comparing with true shows usage instead of subscription details unless the value is
        // exactly true.
        if (subscribed == true) {
            // The subscribed line falls back to the no-date label when endIso is null or the
            // formatter returns null.
            val until = endIso?.formatIsoInstantToDisplayDate()
            if (until != null) StatusLine(stringResource(MR.strings.vpnSettingsScreenSubscriptionUntil), until)
            else StatusLine(stringResource(MR.strings.vpnSettingsScreenSubscriptionActiveNoDate), "")
        } else {
            // Usage appears only while stats hold a value; the numbers are printed as given with a
            // GB suffix, e.g. used 1.5 and total 10 show "1.5 GB" and "10 GB".
            stats.value?.let {
                StatusLine(stringResource(MR.strings.vpnSettingsScreenUsed), "${it.used} GB")
                StatusLine(stringResource(MR.strings.vpnSettingsScreenTotal), "${it.total} GB")
            }
        }
        StatusLine(stringResource(MR.strings.vpnSettingsScreenAccount), sharedManager.userEmail)
        Spacer(Modifier.height(16.dp))
        // A row takes clicks only when item.enabled is true; its icon, title and description come
        // from drawerMenuItemContent.
        items.forEach { item ->
            Column(
                modifier = Modifier.fillMaxWidth().clickable(enabled = item.enabled, onClick = item.onClick).padding(vertical = 10.dp),
                content = drawerMenuItemContent(item, Color.White, Color.LightGray, RouteAccentGreen),
            )
        }
    }

    // The dialogs are composed after the column and only while their flag is set; each dialog's
    // onDismiss clears its own flag.
    if (showRouting) {
        RouteDialog(viewModel, sharedManager, isSubscribed = subscribed == true, onDismiss = { showRouting = false })
    }
    if (showSplit) {
        // Passes the VPN state read during this composition; the dialog decides whether to rebuild
        // the tunnel from this value.
        SplitTunnelingDialog(viewModel, sharedManager, vpnState, onDismiss = { showSplit = false })
    }
}

@Composable
private fun StatusLine(title: String, value: String) {
    // SpaceBetween pins the label to the left edge and the value to the right.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(title, color = Color.LightGray, fontSize = 13.sp)
        Text(value, color = Color.White, fontSize = 13.sp)
    }
}

/** One drawer row: the item's icon, title and description. */
@Composable
fun ColumnScope.menuButtonContent(item: VpnDrawerMenuItem, titleColor: Color, descriptionColor: Color, iconColor: Color) {
    // Icon at 22 dp, a 12 dp gap, then the title above the description; the colours come from the
    // caller.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(item.icon, contentDescription = null, tint = iconColor, modifier = Modifier.size(22.dp))
        Spacer(Modifier.width(12.dp))
        Column {
            Text(item.title, color = titleColor, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text(item.description, color = descriptionColor, fontSize = 12.sp)
        }
    }
}

/**
 * The routing rules dialog. Custom rules are a premium feature: unsubscribed users see the lock
 * and a way to the paywall. Closing it applies changed rules to a running tunnel.
 */
@Composable
fun RouteDialog(viewModel: IMainVPNButtonViewModel, sharedManager: SharedManager, isSubscribed: Boolean, onDismiss: () -> Unit) {
    // Seeded from SharedManager once per opening of the dialog; selectedType starts at DOMAIN
    // every time.
    var routingEnabled by remember { mutableStateOf(sharedManager.routingEnabled) }
    var selectedType by remember { mutableStateOf(RoutingEntryType.DOMAIN) }
    var query by remember { mutableStateOf("") }
    var items by remember { mutableStateOf(sharedManager.routingDomains) }
    val listState = rememberLazyListState()
    // Every close path for subscribers goes through close, so rule edits reach a running tunnel
    // once, on exit, rather than after each change. The unsubscribed dismiss and subscribe buttons
    // call onDismiss without the rebuild.
    val close = {
        onDismiss()
        viewModel.recreateVpnIfActive()
    }
    AlertDialog(
        onDismissRequest = close,
        title = {
            Row(verticalAlignment = Alignment.Top) {
                Box(Modifier.weight(1f)) { RouteDialogParts.dialogTitle() }
                IconButton(onClick = close, content = RouteDialogParts.closeIcon)
            }
        },
        text = {
            if (isSubscribed) {
                // The routing callback updates local state and SharedManager together, so the
                // switch and storage stay in step.
                routeDialogScrollableContent(
                    Modifier.heightIn(max = 460.dp), listState, sharedManager, routingEnabled,
                    { enabled ->
                        routingEnabled = enabled
                        sharedManager.routingEnabled = enabled
                        // Set only when routing is switched off and never cleared here, so it
                        // stays true after routing is turned back on.
                        if (!enabled) sharedManager.routingAutoRussiaDisabledByUser = true
                    },
                    selectedType, { selectedType = it }, query, { query = it }, items, { items = it },
                )()
            } else {
                Column {
                    Text(stringResource(MR.strings.routingDialogPremiumFeature), color = Color.White, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(6.dp))
                    Text(stringResource(MR.strings.routingDialogPremiumFeatureDescription), color = Color.LightGray, fontSize = 13.sp)
                    Spacer(Modifier.height(6.dp))
                    Text(stringResource(MR.strings.routingDialogPremiumOnly), color = RouteAccentGreen, fontSize = 12.sp)
                }
            }
        },
        confirmButton = {
            if (isSubscribed) {
                TextButton(onClick = close, content = RouteDialogParts.closeButtonLabel)
            } else {
                // Closes the dialog before opening the subscription screen.
                TextButton(onClick = { onDismiss(); viewModel.openSubscribe() }) {
                    Text(stringResource(MR.strings.routingDialogSubscribe), color = RouteAccentGreen, fontWeight = FontWeight.SemiBold)
                }
            }
        },
        dismissButton = {
            if (!isSubscribed) TextButton(onClick = onDismiss, content = RouteDialogParts.dismissButtonLabel)
        },
        containerColor = Color(0xFF1C2447),
    )
}

/** The scrollable body of [RouteDialog]: switches, the add-rule form and both rule sections. */
@Composable
fun routeDialogScrollableSection(
    modifier: Modifier = Modifier,
    listState: LazyListState,
    sharedManager: SharedManager,
    routingEnabled: Boolean,
    onRoutingEnabledChange: (Boolean) -> Unit,
    selectedType: RoutingEntryType,
    onTypeChange: (RoutingEntryType) -> Unit,
    query: String,
    onQueryChange: (String) -> Unit,
    items: List<RoutingDomain>,
    onItemsChange: (List<RoutingDomain>) -> Unit,
) {
    // Splits the rules by type for the two sections, while the full list is still passed on so
    // edits rewrite the whole list.
    val domains = items.filter { it.type == RoutingEntryType.DOMAIN }
    val zones = items.filter { it.type == RoutingEntryType.ZONE }
    val content = RouteDialogListContent(
        selectedType, domains, zones, routingEnabled, onRoutingEnabledChange,
        onTypeChange, query, onQueryChange, items, onItemsChange, sharedManager,
    )
    LazyColumn(modifier = modifier, state = listState) { content(this) }
}

/** The routing dialog's list: [primaryItems] are the domain rules, [secondaryItems] the zones. */
fun routeDialogItems(
    selectedType: RoutingEntryType,
    primaryItems: List<RoutingDomain>,
    secondaryItems: List<RoutingDomain>,
    routingEnabled: Boolean,
    onRoutingEnabledChange: (Boolean) -> Unit,
    onTypeChange: (RoutingEntryType) -> Unit,
    query: String,
    onQueryChange: (String) -> Unit,
    items: List<RoutingDomain>,
    onItemsChange: (List<RoutingDomain>) -> Unit,
    sharedManager: SharedManager,
    scope: LazyListScope,
) = with(scope) {
    // Trims the query and rejects it when empty or when a rule with the same text and type exists,
    // so "a.com" may be stored once as DOMAIN and once as ZONE. The match is case-sensitive. The
    // field is cleared either way: with (a.com, DOMAIN) saved, adding " a.com " as DOMAIN trims to
    // a duplicate, adds nothing and empties the field.
    val add = {
        val value = query.trim()
        if (value.isNotEmpty() && items.none { it.domain == value && it.type == selectedType }) {
            // New rules are appended enabled and written to both the local list and SharedManager;
            // the tunnel picks them up when the dialog closes.
            val updated = items + RoutingDomain(domain = value, enabled = true, type = selectedType)
            onItemsChange(updated)
            sharedManager.routingDomains = updated
        }
        onQueryChange("")
    }
    item {
        SwitchRow(stringResource(MR.strings.routingDialogEnableCustomRouting), routingEnabled, onRoutingEnabledChange)
        if (!routingEnabled) Text(stringResource(MR.strings.routingDialogUseServerConfig), color = Color.LightGray, fontSize = 12.sp)
    }
    item(content = RouteDialogParts.howItWorksItem)
    item {
        // This state lives inside a lazy item, so it is re-seeded from SharedManager if the item
        // leaves composition. Each toggle writes to SharedManager at once, so the value survives
        // that.
        var fakeDns by remember { mutableStateOf(sharedManager.fakeDnsEnabled) }
        var ipv6 by remember { mutableStateOf(sharedManager.experimentalIpv6Tunnel) }
        Spacer(Modifier.height(12.dp))
        SwitchRow(stringResource(MR.strings.routingDialogFakeDnsTitle), fakeDns) { fakeDns = it; sharedManager.fakeDnsEnabled = it }
        Text(stringResource(MR.strings.routingDialogFakeDnsDescription), color = Color.LightGray, fontSize = 12.sp)
        SwitchRow(stringResource(MR.strings.routingDialogIpv6ExperimentalTitle), ipv6) { ipv6 = it; sharedManager.experimentalIpv6Tunnel = it }
        Text(stringResource(MR.strings.routingDialogIpv6ExperimentalDescription), color = Color.LightGray, fontSize = 12.sp)
    }
    item(content = RouteDialogParts.addRuleTitleItem)
    item {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The two chips form one choice over selectedType, and that choice also sets the type
            // of rules added next.
            FilterChip(
                selected = selectedType == RoutingEntryType.DOMAIN,
                onClick = { onTypeChange(RoutingEntryType.DOMAIN) },
                label = RouteDialogParts.domainChipLabel,
            )
            FilterChip(
                selected = selectedType == RoutingEntryType.ZONE,
                onClick = { onTypeChange(RoutingEntryType.ZONE) },
                label = RouteDialogParts.zoneChipLabel,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The keyboard's Done action and the Add button both run the same add.
            OutlinedTextField(
                value = query,
                onValueChange = onQueryChange,
                modifier = Modifier.weight(1f),
                singleLine = true,
                placeholder = {
                    Text(stringResource(if (selectedType == RoutingEntryType.ZONE) MR.strings.routingDialogZonePlaceholder else MR.strings.routingDialogDomainPlaceholder))
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { add() }),
            )
            TextButton(onClick = add, content = RouteDialogParts.addButtonLabel)
        }
    }
    // The zone examples appear only while ZONE is the chosen type.
    if (selectedType == RoutingEntryType.ZONE) item(content = RouteDialogParts.zoneExamplesItem)
    item(content = RouteDialogParts.rulesListTitleItem)
    // The empty state depends on the full list, not on either section.
    if (items.isEmpty()) {
        item(content = RouteDialogParts.noRulesItem)
    }
    if (primaryItems.isNotEmpty()) {
        item { Text(stringResource(MR.strings.routingDialogDomains), color = Color.LightGray, fontSize = 13.sp) }
        // Each row gets an index into primaryItems, plus the full list and onItemsChange, so
        // switching or removing a rule replaces the whole list.
        items(primaryItems.size, itemContent = RouteItemContent(primaryItems, routingEnabled, items, onItemsChange, sharedManager))
    }
    if (secondaryItems.isNotEmpty()) {
        item { Text(stringResource(MR.strings.routingDialogZones), color = Color.LightGray, fontSize = 13.sp) }
        items(secondaryItems.size, itemContent = RouteDialogItemContent(secondaryItems, routingEnabled, items, onItemsChange, sharedManager))
    }
    // Padding at the list's end, so the last rule does not sit against the dialog's buttons.
    item(content = RouteDialogParts.bottomSpacerItem)
}

@Composable
private fun SwitchRow(title: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, color = Color.White, fontSize = 14.sp, modifier = Modifier.weight(1f))
        // The caller owns the value; the switch shows checked and reports changes through
        // onChange.
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

/** One rule: its domain or zone, a switch that turns it on or off, and a remove button. */
@Composable
fun RouteItemCard(item: RoutingDomain, routingEnabled: Boolean, onChange: (Boolean) -> Unit, onRemove: () -> Unit) {
    // The outer vertical padding sits outside the background, leaving a 4 dp gap between cards.
    // The inner padding sits inside it, keeping the text 12 dp from the card edges.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
            .background(Color(0xFF2C3560), RoundedCornerShape(10.dp)).padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(item.domain, color = Color.White, fontSize = 14.sp, modifier = Modifier.weight(1f))
        // The switch is disabled while custom routing is off, but the remove button stays usable.
        Switch(checked = item.enabled, onCheckedChange = onChange, enabled = routingEnabled)
        TextButton(onClick = onRemove) { Text(stringResource(MR.strings.routingDialogRemove), color = Color(0xFFFF5A5F)) }
    }
}
