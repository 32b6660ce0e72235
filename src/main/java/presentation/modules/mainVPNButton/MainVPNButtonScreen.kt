/*
 * Draws the main VPN connection screen: a header, a circular toggle button inside three rings, the
 * connection timer, free-quota usage, a banner carousel, the selected server, a premium button,
 * modal dialogs and a slide-in drawer. The main composable reads all of its data from
 * component.viewModel and the component's dialog slot. It maps the current VpnState onto target
 * colors, and animateColorAsState tweens toward them, so one state change recolors the button and
 * rings smoothly. Taps are handed back to the view model rather than handled here. Remembered
 * local state tracks which element last took TV focus and whether the drawer is open, and the
 * helpers at the end build a paged banner carousel with a dot indicator.
 */
package presentation.modules.mainVPNButton

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.arkivanov.decompose.extensions.compose.subscribeAsState
import com.app.resources.MR
import core.PlatformType
import dev.icerock.moko.resources.compose.colorResource
import dev.icerock.moko.resources.compose.localized
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import dev.icerock.moko.resources.format
import utils.openUrl
import features.userDataFeature.responses.BannerResponse
import io.github.aakira.napier.Napier
import io.kamel.image.KamelImage
import io.kamel.image.asyncPainterResource
import io.ktor.http.Url
import presentation.localProviders.localPlatformProvider
import presentation.modifiers.baseScreenBackground
import presentation.modifiers.focusedBorder
import presentation.modifiers.noRippleClickableDebounced
import presentation.modules.dialogs.DefaultDialogView
import presentation.navigation.root.isTv
import presentation.theme.MainVpnConnectionTextStyle
import presentation.theme.MainVpnTextStyle
import presentation.theme.VPNButtonTextStyle
import presentation.theme.correctForTv
import presentation.views.ErrorIndicator
import presentation.views.HorizontalProgressBar
import presentation.views.IconText
import presentation.views.LoadingIndicator
import presentation.views.ServerView
import utils.events.KotlinBus
import utils.events.SharedEvents
import utils.events.TabBarFocusChanged
import utils.extensions.formattedDuration

/**
 * Length in milliseconds of each ring's color tween. With the ring delays of 0, 200 and 400 ms,
 * the outermost ring finishes at 400 + 500 = 900 ms after a state change.
 */
private const val ANIMATION_DURATION = 500
/**
 * Shared size for the content swapped inside the toggle button: the Crossfade box, the loading
 * spinner and the error circle. It is passed through correctForTv wherever it is used, and it sits
 * inside the 150 dp button.
 */
private val INNER_CIRCLE_SIZE = 128.dp

/**
 * Composes the whole main screen for one component. All data comes from component.viewModel, and
 * the only writes back to it are changeVpnState, openServers and openSubscribe. The remembered
 * state covers TV focus tracking and the drawer flag, and it is reset if this composable leaves
 * and re-enters composition.
 */
@Composable
fun MainVPNButtonScreen(
    component: IMainVPNButtonComponent,
    modifier: Modifier = Modifier,
){
    val viewModel = component.viewModel
    // The Decompose Values are read through subscribeAsState and isSubscribed is read through
    // collectAsState. Each delegate triggers recomposition of this function when its source
    // changes.
    val vpnState by viewModel.vpnButtonState.subscribeAsState()
    val subscribed by viewModel.isSubscribed.collectAsState()
    // Read later as clientStats.value, whose content may be null. The usage block renders nothing
    // until it is set.
    val clientStats by viewModel.clientStats.subscribeAsState()
    val server by viewModel.selectedServer.subscribeAsState()
    val connectionTime by viewModel.connectionTimeState.subscribeAsState()
    val banners by viewModel.banners.subscribeAsState()


    // Key of the element that last gained focus: "MenuButton", "VPNButton", "ServerView",
    // "PremiumButton", or "" for none. Each element writes its key only when it gains focus, never
    // when it loses it. The highlight therefore stays on the last focused element until another
    // element or the tab bar takes focus.
    var currentFocusedItem by remember { mutableStateOf("") }
    // True while the drawer overlay is shown. The menu button sets it, and the scrim tap or the
    // drawer's onDismiss clears it.
    var showDrawerMenu by remember { mutableStateOf(false) }

    // The true key makes this effect start once per entry into composition, not on every
    // recomposition. Its callback writes straight into the remembered focus state.
    LaunchedEffect(true) {
        KotlinBus.subscribe { event: SharedEvents ->
            when (event) {
                is TabBarFocusChanged -> {
                    if (event.isFocused) {
                        currentFocusedItem = "" // Reset menu focus when tab bar gets focus
                    }
                }
            }
        }
    }

    // Fill of the toggle button: the neutral container color for every state except ACTIVE, which
    // switches to the accent color. LOADING keeps the inactive look while a change is in progress.
    val innerLineBackground = when (vpnState) {
        VpnState.INACTIVE,
        VpnState.ERROR,
        VpnState.LOADING-> {
           colorResource(MR.colors.navBarButtonContainerColor)
        }

        VpnState.ACTIVE -> colorResource(MR.colors.accentColor)
    }

    // Uses the default animation spec, unlike the ring colors below, which use explicit tweens
    // with staggered delays.
    val animationInnerBackground = animateColorAsState(innerLineBackground)

    val inactiveButtonLinesColor = when (vpnState) {
        VpnState.INACTIVE,
        VpnState.ERROR -> {
            colorResource(MR.colors.buttonNotActiveInnerLineColor)
        }

        VpnState.ACTIVE -> colorResource(MR.colors.buttonNotActiveInnerLineColor).copy(0.3f)

        VpnState.LOADING -> colorResource(MR.colors.navBarButtonTextColor)

    }

    val animationInactiveButtonLinesColor = animateColorAsState(inactiveButtonLinesColor)


    // Icon and label colors invert the fill. They are accent on the neutral fill and the nav-bar
    // text color on the accent fill, so the content stays readable in both states.
    val buttonIconColor = when (vpnState) {
        VpnState.INACTIVE,
        VpnState.ERROR,
        VpnState.LOADING -> {
            colorResource(MR.colors.accentColor)
        }

        VpnState.ACTIVE -> colorResource(MR.colors.navBarButtonTextColor)
    }


    // Kept as a separate animation from the label color even though both map the same states to
    // the same colors. Each can be changed on its own.
    val buttonIconColorAnimation = animateColorAsState(buttonIconColor)


    val buttonTextColor = when (vpnState) {
        VpnState.INACTIVE,
        VpnState.ERROR,
        VpnState.LOADING-> {
            colorResource(MR.colors.accentColor)
        }

        VpnState.ACTIVE -> colorResource(MR.colors.navBarButtonTextColor)

    }


    val buttonTextColorAnimation = animateColorAsState(buttonTextColor)


    // Color of the innermost ring, 286 dp. It is fully opaque when inactive and accent at 30%
    // alpha when active. The next two rings use lower alpha for each step outward, 0.7 and 0.5
    // when inactive and 0.1 and 0.05 when active, so the rings fade toward the edge.
    val line1Color = when (vpnState) {
        VpnState.INACTIVE,
        VpnState.ERROR,
        VpnState.LOADING-> {
            colorResource(MR.colors.buttonNotActiveAroundLinesColor)
        }

        VpnState.ACTIVE -> colorResource(MR.colors.accentColor).copy(0.3f)

    }


    // No delay, so the innermost ring changes first and the outer rings follow in a ripple.
    val line1ColorAnimation =
        animateColorAsState(line1Color, tween(ANIMATION_DURATION, delayMillis = 0))


    val line2Color = when (vpnState) {
        VpnState.INACTIVE,
        VpnState.ERROR,
        VpnState.LOADING-> {
            colorResource(MR.colors.buttonNotActiveAroundLinesColor).copy(0.7f)
        }

        VpnState.ACTIVE -> colorResource(MR.colors.accentColor).copy(0.1f)

    }

    // Starts 200 ms after the inner ring.
    val line2ColorAnimation =
    animateColorAsState(line2Color, tween(ANIMATION_DURATION, delayMillis = 200))

    val line3Color = when (vpnState) {
        VpnState.INACTIVE,
        VpnState.ERROR,
        VpnState.LOADING-> {
            colorResource(MR.colors.buttonNotActiveAroundLinesColor).copy(0.5f)
        }

        VpnState.ACTIVE -> colorResource(MR.colors.accentColor).copy(0.05f)

    }


    // Starts 400 ms after the inner ring and is the last to settle.
    val line3ColorAnimation =
        animateColorAsState(line3Color, tween(ANIMATION_DURATION, delayMillis = 400))


    // At most one dialog is active in the slot. A null child falls to the else branch and shows
    // nothing. Each branch passes its title, its message and the child's own component to
    // DefaultDialogView.
    val dialogSlot = component.dialog.subscribeAsState()
    when(val value = dialogSlot.value.child?.instance){
        is IMainVPNButtonComponent.DialogChild.SignOutDialog -> {
            DefaultDialogView(
                stringResource(MR.strings.settingsScreenAttentionDialogTitle),
                stringResource(MR.strings.settingsScreenSignOutDialogMessage),
                value.component
            )

        }
        is IMainVPNButtonComponent.DialogChild.FreeLimitDialog ->{
            DefaultDialogView(
                stringResource(MR.strings.vpnConnectionScreenUsedFreeLimitTitle),
                stringResource(MR.strings.vpnConnectionScreenUsedFreeLimitDescription),
                value.component
            )
        }

        is IMainVPNButtonComponent.DialogChild.ForceUpdateDialog ->{
            DefaultDialogView(
                stringResource(MR.strings.forceUpdateTitle),
                stringResource(MR.strings.forceUpdateDescription),
                value.component
            )
        }

        is IMainVPNButtonComponent.DialogChild.PaymentOnWebsiteDialog ->{
            DefaultDialogView(
                stringResource(MR.strings.paymentOnWebSiteTitle),
                stringResource(MR.strings.paymentOnWebSiteDescription),
                value.component
            )
        }
        is IMainVPNButtonComponent.DialogChild.RemoveAccountDialog ->{
            // Uses the same attention title as the sign-out dialog. Only the message differs.
            DefaultDialogView(
                stringResource(MR.strings.settingsScreenAttentionDialogTitle),
                stringResource(MR.strings.settingsScreenRemoveAccountDialogMessage),
                value.component
            )
        }
        else -> {}
    }

    // Read once here and used only for the top padding of the button area. The header and drawer
    // use isTv() instead.
    val platform = localPlatformProvider.current

    // Three layers are stacked here: the main column with a header at zIndex 999, then the drawer
    // scrim at 1000 and the drawer panel at 1001. The open drawer therefore covers the header as
    // well.
    Box(
        modifier = modifier.baseScreenBackground()
            .fillMaxSize()
    ) {
        // Top menu bar with app name and menu button
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // Header row with menu button and app name
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .zIndex(999f), // High z-index to ensure it stays above other elements
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Menu button
                IconButton(
                    onClick = {
                        Napier.d("Menu button clicked", null, "MainVPNButtonScreen")
                        showDrawerMenu = true
                        Napier.d("showDrawerMenu.value set to : $showDrawerMenu", null, "MainVPNButtonScreen")
                    },
                    modifier = Modifier
                        .then(
                            if (isTv()) {
                                // The menu button takes part in focus tracking only on TV. On
                                // other platforms it gets an empty modifier, so its key is never
                                // written.
                                Modifier.focusedBorder(currentFocusedItem == "MenuButton", 24.dp)
                                    .onFocusChanged { focusState ->
                                        if (focusState.isFocused) {
                                            currentFocusedItem = "MenuButton"
                                        }
                                    }
                                    .focusable()
                            } else {
                                Modifier // Empty modifier for non-TV platforms
                            }
                        )
                ) {
                    MenuButton()
                }

                // App name
                Text(
                    text = stringResource(MR.strings.appName),
                    color = colorResource(MR.colors.mainTextColor),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            // weight(1f) gives this box all of the height left below the header row. The button,
            // the top status column and the bottom column are all aligned inside it.
            Box(modifier = Modifier.fillMaxSize().weight(1f)) {
                // VPN Button Circle in the center
                Box(
                    modifier = Modifier.baseScreenBackground()
                        .fillMaxSize()
                        .padding(top = if (platform.platformType == PlatformType.TV) 0.dp else 50.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The outermost ring. requiredSize keeps it at its full size even when the
                    // parent is smaller, so on narrow screens it can extend past its bounds.
                    // RoundedCornerShape(50) means 50 percent corners, which makes every box in
                    // this stack a circle.
                    Box(
                        modifier = Modifier
                            .requiredSize(correctForTv(554.dp))
                            .border(1.dp, line3ColorAnimation.value, RoundedCornerShape(50)),
                        contentAlignment = Alignment.Center
                    ) {
                        Box( // Second border
                            modifier = Modifier
                                .size(correctForTv(420.dp))
                                .border(
                                    1.dp,
                                    line2ColorAnimation.value,
                                    RoundedCornerShape(50)
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            // The innermost ring, whose border uses the undelayed line1 color.
                            Box(
                                modifier = Modifier
                                    .size(correctForTv(286.dp))
                                    .border(
                                        1.dp,
                                        line1ColorAnimation.value,
                                        RoundedCornerShape(50)
                                    ),
                                contentAlignment = Alignment.Center,
                            ) {
                                // The actual toggle. Its modifier order matters: the focus border
                                // and focus tracking come first, then a 25 dp shadow whose spot
                                // color follows the system dark theme, then the animated fill, and
                                // the debounced click last. Unlike the menu button, this one
                                // tracks focus on every platform.
                                Box(
                                    modifier = Modifier
                                        .size(correctForTv(150.dp))
                                        .focusedBorder(currentFocusedItem == "VPNButton", 100.dp)
                                        .onFocusChanged { focusState ->
                                            if (focusState.isFocused) {
                                                currentFocusedItem = "VPNButton"
                                            }
                                        }
                                        .focusable()
                                        .shadow(
                                            25.dp,
                                            RoundedCornerShape(50),
                                            spotColor = if (isSystemInDarkTheme()) Color.DarkGray else Color.LightGray
                                        )
                                        .background(
                                            animationInnerBackground.value,
                                            RoundedCornerShape(50)
                                        )
                                        .noRippleClickableDebounced {
                                            // Taps are ignored while a connection change is in progress
                                            if (vpnState != VpnState.LOADING) {
                                                // Only the view model decides the next state. This
                                                // screen just redraws when vpnButtonState changes.
                                                viewModel.changeVpnState()
                                            }
                                        },
                                    contentAlignment = Alignment.Center
                                ){

                                    // Cross-fades the content whenever vpnState changes. Inside,
                                    // `it` is the state being drawn for that layer, so the old and
                                    // new layers each render their own content during the fade.
                                    Crossfade(vpnState) {
                                        Box(
                                            modifier = Modifier.size(correctForTv(INNER_CIRCLE_SIZE)),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            when (it) {
                                                VpnState.LOADING -> {
                                                    LoadingIndicator(
                                                        strokeWidth = 3.dp,
                                                        modifier = Modifier.size(correctForTv(INNER_CIRCLE_SIZE))
                                                    )
                                                }

                                                // ACTIVE and INACTIVE share the icon-and-label
                                                // layout and differ only in colors and label text.
                                                VpnState.INACTIVE, VpnState.ACTIVE -> {
                                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                                        Image(
                                                            painter = painterResource(MR.images.vpnButtonIcon),
                                                            contentDescription = "vpn button icon",
                                                            modifier = Modifier.size(24.dp),
                                                            colorFilter = ColorFilter.tint(
                                                                buttonIconColorAnimation.value
                                                            )
                                                        )
                                                        Spacer(Modifier.height(7.dp))
                                                        // The when over `it` must cover every VpnState
                                                        // value, so an else branch is required. Inside this
                                                        // branch only ACTIVE and INACTIVE can occur.
                                                        val linkLabel = when (it) {
                                                            VpnState.ACTIVE -> stringResource(MR.strings.vpnConnectionScreenVpnOffButton)
                                                            VpnState.INACTIVE -> stringResource(MR.strings.vpnConnectionScreenLetsGoButton)
                                                            else -> ""
                                                        }
                                                        Text(
                                                            text = linkLabel,
                                                            color = buttonTextColorAnimation.value,
                                                            style = VPNButtonTextStyle()
                                                        )
                                                    }

                                                }

                                                // ERROR gets a filled circle of the nav-bar text
                                                // color, with the error indicator drawn on top.
                                                VpnState.ERROR -> {
                                                    Box(modifier = Modifier.size(correctForTv(INNER_CIRCLE_SIZE)).background(
                                                        colorResource(MR.colors.navBarButtonTextColor),
                                                        RoundedCornerShape(50)
                                                    ), contentAlignment = Alignment.Center) {
                                                        ErrorIndicator()
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Connection time and status at top
                Box(
                    modifier = Modifier.align(Alignment.TopCenter)
                ) {
                    // Aligned to the top of the area below the header and stacked in order: timer
                    // label, timer, the free-quota block, then the banner carousel.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .align(Alignment.TopCenter),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = stringResource(MR.strings.connectionTime),
                            modifier = Modifier.padding(bottom = 2.dp),
                            style = MainVpnTextStyle(MR.colors.textFieldPlaceholderColor)
                        )
                        // connectionTime is formatted on every recomposition, so each update from
                        // connectionTimeState redraws the timer text.
                        Text(
                            text = connectionTime.formattedDuration(),
                            modifier = Modifier.padding(bottom = correctForTv(10.dp)),
                            style = MainVpnConnectionTextStyle()
                        )


                        // Only an explicit false shows the free-quota block, and it also needs
                        // clientStats to carry a value.
                        if (subscribed == false) {
                            clientStats.value?.let {
                                Row(
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    Text(
                                        stringResource(MR.strings.left),
                                        style = MainVpnTextStyle(MR.colors.textFieldPlaceholderColor)
                                    )
                                    // Shows the remaining and total amounts side by side. For
                                    // example, left 3 and total 10 render as "3 / 10" followed by
                                    // " GB".
                                    Text(
                                        "${it.left} / ${it.total}",
                                        modifier = Modifier.padding(start = 5.dp),
                                        style = MainVpnTextStyle(isBold = true)
                                    )
                                    Text(
                                        " GB",
                                        style = MainVpnTextStyle(MR.colors.textFieldPlaceholderColor)
                                    )
                                }
                                // The bar reads usedPercent directly and does not compute it from
                                // left and total.
                                HorizontalProgressBar(
                                    Modifier.padding(vertical = 8.dp),
                                    it.usedPercent
                                )
                                // Shown only once the free limit has been used up. It tells the
                                // user when more free traffic arrives.
                                if(it.filledFreeLimit){
                                    Column(
                                        modifier = Modifier.fillMaxWidth()
                                            .padding(horizontal = 30.dp),
                                        horizontalAlignment = Alignment.CenterHorizontally,
                                        verticalArrangement = Arrangement.Center
                                    ){
                                        // The nextFreeGB string gets the total as its format
                                        // argument and is then localized into text.
                                        Text(
                                            MR.strings.nextFreeGB
                                                .format(it.total.toString()).localized(),
                                            style = MainVpnTextStyle(MR.colors.textFieldPlaceholderColor)
                                        )
                                        // Keeps only the part of nextDate before the first space,
                                        // so a value "A B" shows "A". A null nextDate shows an
                                        // empty line.
                                        Text(
                                            it.nextDate?.split(" ")?.firstOrNull() ?: "",
                                            modifier = Modifier.padding(top = 5.dp),
                                            style = MainVpnTextStyle(isBold = true)
                                        )
                                    }
                                }
                            }
                        }

                        // Hides the carousel when the list is empty, so the pager never runs with
                        // zero pages. Passing a List<BannerResponse> picks the local
                        // HorizontalPager overload defined below, not the foundation one.
                        AnimatedVisibility(
                            visible = banners.isNotEmpty(),
                            modifier = Modifier.padding(bottom = 10.dp)
                        ) {
                            HorizontalPager(banners)
                        }
                    }
                }

                // IconText at bottom
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 100.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The server card appears only once a server is selected. Tapping it or
                    // activating it from focus calls openServers.
                    server.value?.let {
                        ServerView(
                            Modifier.focusedBorder(currentFocusedItem == "ServerView")
                                .onFocusChanged { focusState ->
                                    if (focusState.isFocused) {
                                        currentFocusedItem = "ServerView"
                                    }
                                }
                                .focusable()
                                .noRippleClickableDebounced { viewModel.openServers() },
                            it
                        )
                    }
                    // Premium entry for non-subscribers only. The box carries the background and
                    // the focus key, while the tap handler that calls openSubscribe sits on the
                    // inner IconText.
                    if (subscribed == false) {
                        Box(
                            modifier = Modifier
                                .padding(top = 16.dp)
                                .widthIn(min = correctForTv(170.dp))
                                .background(
                                    colorResource(MR.colors.navBarButtonContainerColor),
                                    RoundedCornerShape(50.dp)
                                )
                                .focusedBorder(currentFocusedItem == "PremiumButton", 50.dp)
                                .onFocusChanged { focusState ->
                                    if (focusState.isFocused) {
                                        currentFocusedItem = "PremiumButton"
                                    }
                                }
                                .focusable(),
                            contentAlignment = Alignment.Center
                        ) {
                            IconText(
                                painter = painterResource(MR.images.rocket),
                                text = stringResource(MR.strings.vpnConnectionScreenPremiumButton),
                                showArrow = true,
                                modifier = Modifier.noRippleClickableDebounced { viewModel.openSubscribe() }
                            )
                        }
                    }
                }

            }
        }

        // Drawer menu overlay
        if (showDrawerMenu) {
            // This log runs on every recomposition while the drawer is open, not only when it
            // first opens.
            Napier.d("Showing drawer menu", null, "MainVPNButtonScreen")
            // Darkened background overlay
            Box(modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                .clickable { showDrawerMenu = false }
                .zIndex(1000f))

            // Full-height drawer from top to bottom
            Box(modifier = Modifier
                .fillMaxHeight()
                .width(280.dp)
                .background(Color.Black)
                .zIndex(1001f)
            ) {
                Napier.d("Creating VpnDrawerMenuScreen", null, "MainVPNButtonScreen")
                // Gets the same component as the screen. onDismiss only clears the local flag, so
                // closing is owned here.
                VpnDrawerMenuScreen(component, onDismiss = { showDrawerMenu = false })
            }
        }
    }
}

/**
 * Wraps the foundation pager with this screen's banner item and dot indicator. The name matches
 * the library composable and is told apart only by its List<BannerResponse> parameter.
 */
@Composable
fun HorizontalPager(banners: List<BannerResponse>) {
    // The page count is supplied as a lambda, so it reads banners.size each time it is asked and
    // picks up a list that changes size.
    val pagerState = rememberPagerState(
        pageCount = { banners.size }
    )



    // zIndex(-1f) draws this column beneath its siblings in the same parent.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 100.dp)
            .zIndex(-1f),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The pager only asks for indexes below pageCount, so banners[index] stays within the list
        // as long as the count and the list agree.
        HorizontalPager(
            state = pagerState,
        ) { index ->
            BannerItem(banners[index].picLink, banners[index].en, onClick = {
                if (banners[index].link.length > 0) {
                    openUrl(banners[index].link)
                }
            })
        }
        // currentPage is pager state, so the highlighted dot moves as the user swipes.
        BannerIndicator(pagerState.currentPage, banners.size)

    }
}

/**
 * Lays out one banner: an optional image with the title below it. An empty banner string skips the
 * image and its spacer, leaving only the title. The click handler sits on the image, so a banner
 * without an image cannot be tapped.
 */
@Composable
fun BannerItem(banner: String, title: String, onClick: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        if (banner.isNotEmpty()) {
            // The banner string is parsed with ktor's Url and loaded asynchronously through Kamel.
            // It is fitted inside a full-width, 100 dp tall box with 8 dp rounded corners, and the
            // title doubles as the content description.
            KamelImage(
                asyncPainterResource(Url(banner)),
                title,
                modifier = Modifier.fillMaxWidth().height(100.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .clickable { onClick() },
                contentScale = ContentScale.Fit
            )
            Spacer(Modifier.height(5.dp))
        }

        Text(
            title,
            color = colorResource(MR.colors.mainTextColor),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }

}
/**
 * Draws count dots in a centered row and highlights the one whose index equals current. For
 * example, count 3 with current 1 shows plain, accent, plain. A count of 0 draws an empty row.
 */
@Composable
fun BannerIndicator(current: Int, count: Int) {

    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 5.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Runs from 0 to count - 1, which matches the pager's zero-based page indexes.
        for (i in 0 until count) {
            Indicator(i == current)
        }
    }
}

/**
 * One indicator dot. It uses the accent color when selected and the main text color otherwise.
 */
@Composable
fun Indicator(selected: Boolean) {

    val color = colorResource(if (selected) MR.colors.accentColor else MR.colors.mainTextColor)

    // The padding comes before size, so each dot takes 14 dp in total, which leaves 4 dp between
    // neighbors. A 5 dp corner radius on a 10 dp box makes the dot a circle.
    Box(modifier = Modifier
        .padding(2.dp)
        .size(10.dp)
        .clip(RoundedCornerShape(5.dp)).background(color))

}
