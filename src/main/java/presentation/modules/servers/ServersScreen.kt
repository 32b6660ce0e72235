/*
 * Shows the server picker. It subscribes to the view model's servers state and cross-fades between
 * a centered loading badge and the server list. In the list, each server's cached endpoint
 * metadata becomes a colored status dot with a spoken description. Row taps go to the view model's
 * selectServer, and the close button goes to onCloseButtonTapped. For D-pad input, the screen
 * keeps its own focused index and a FocusRequester per row, and moves between them on up and down
 * key releases. The first row receives focus once, after a short delay, when the list appears.
 */
package presentation.modules.servers

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import com.app.resources.MR
import com.arkivanov.decompose.extensions.compose.subscribeAsState
import dev.icerock.moko.resources.compose.colorResource
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import features.subscriptionFeature.responses.Server
import kotlinx.coroutines.delay
import presentation.modifiers.baseScreenBackground
import presentation.modifiers.noRippleClickableDebounced
import presentation.theme.DialogTitleTextStyle
import presentation.theme.correctForTv
import presentation.views.LoadingBadge
import presentation.views.NavBarButton
import presentation.views.ServerItem

/**
 * Crossfade keeps composing the outgoing slot with its old key while it fades out, but that slot
 * still reads the current state. The !loaded check makes the outgoing frame keep showing the badge
 * instead of briefly drawing the list.
 */
@Composable
fun ServersScreen(
    component: IServersComponent,
    modifier: Modifier = Modifier,
) {
    // subscribeAsState turns the view model's state into Compose state, so every newly published
    // state recomposes this screen.
    val serversState by component.viewModel.serversState.subscribeAsState()
    // Keyed on whether the list is loaded, so switching between Loading and Loaded cross-fades
    // instead of swapping instantly, while a new Loaded state updates the shown list in place.
    Crossfade(serversState is ServersState.Loaded, modifier = modifier) { loaded ->
        when(val localState = serversState) {
            is ServersState.Loading -> LoadingServersScreen()
            is ServersState.Loaded -> if (!loaded) LoadingServersScreen() else LoadedServersScreen(
                component = component,
                items = localState.servers,
                cacheUiByServerId = localState.cacheUiByServerId,
            )
        }
    }
}

/**
 * Fills the screen with the base background and centers the badge. It is used for the Loading
 * state and for the fading-out frame of the cross-fade.
 */
@Composable
private fun LoadingServersScreen(
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.baseScreenBackground().fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        LoadingBadge()
    }
}

/**
 * Индикатор по server-level поведению отдельного endpoint.
 *
 * @param state кэш-метаданные по выбранному endpoint сервера.
 */
/** Верхняя граница latency (мс) для зелёного индикатора. */
private const val SERVER_LIST_LAMP_GREEN_MAX_MS = 125L

/** Верхняя граница latency (мс) для жёлтого индикатора; выше — оранжевый. */
private const val SERVER_LIST_LAMP_YELLOW_MAX_MS = 250L

/** Зелёный — отличная/хорошая доступность. */
private val ServerListLampGreen = Color(0xFF2E7D32)

/** Жёлтый — повышенная latency. */
private val ServerListLampYellow = Color(0xFFF9A825)

/** Оранжевый — высокая задержка. */
private val ServerListLampOrange = Color(0xFFEF6C00)

/** Красный — endpoint недоступен. */
private val ServerListLampRed = Color(0xFFC62828)

/** Серый — идет проверка. */
private val ServerListLampGray = Color(0xFF78909C)

/**
 * Maps cached endpoint metadata to a dot color and an accessibility text, or to null when no dot
 * should be drawn. It is composable only because stringResource must be read during composition.
 */
@Composable
private fun endpointLampVisual(state: ServerCacheUiState): ServerEndpointLampUi? {
    // Without a cached config there is no dot, whatever the probe or reachability fields hold.
    if (!state.hasCachedConfig) return null
    return when {
        // Probing is checked first, so an ongoing probe shows gray even when an earlier
        // reachability result is stored.
        state.isProbing -> ServerEndpointLampUi(
            color = ServerListLampGray,
            contentDescription = stringResource(MR.strings.serverEndpointLampChecking),
        )
        state.reachable == false -> ServerEndpointLampUi(
            color = ServerListLampRed,
            contentDescription = stringResource(MR.strings.serverEndpointLampOffline),
        )
        // A reachable value of null matches none of these branches and falls to the final else,
        // which draws no dot.
        state.reachable == true -> {
            val ms = state.latencyMs
            when {
                // Reachable with no measured latency still counts as good, but uses a text without
                // a number.
                ms == null -> ServerEndpointLampUi(
                    color = ServerListLampGreen,
                    contentDescription = stringResource(MR.strings.serverEndpointLampGoodUnknown),
                )
                // The bounds are exclusive, and the higher one is tested first. For example, 300
                // ms is orange, 250 ms is yellow, 126 ms is yellow and 125 ms is green.
                ms > SERVER_LIST_LAMP_YELLOW_MAX_MS -> ServerEndpointLampUi(
                    color = ServerListLampOrange,
                    contentDescription = stringResource(
                        MR.strings.serverEndpointLampSlow,
                        ms.toInt().coerceAtLeast(1),
                    ),
                )
                // The number passed to the string is clamped to at least 1. A 0 ms latency is
                // therefore announced as 1 ms, while the color still follows the raw value.
                ms > SERVER_LIST_LAMP_GREEN_MAX_MS -> ServerEndpointLampUi(
                    color = ServerListLampYellow,
                    contentDescription = stringResource(
                        MR.strings.serverEndpointLampModerate,
                        ms.toInt().coerceAtLeast(1),
                    ),
                )
                else -> ServerEndpointLampUi(
                    color = ServerListLampGreen,
                    contentDescription = stringResource(
                        MR.strings.serverEndpointLampGood,
                        ms.toInt().coerceAtLeast(1),
                    ),
                )
            }
        }
        else -> null
    }
}

/**
 * Draws the title bar with a close button and a bordered list of servers. Keyboard focus is driven
 * by currentFocusedIndex and the matching FocusRequester, not by the platform's default focus
 * traversal.
 */
@Composable
private fun LoadedServersScreen(
    component: IServersComponent,
    items: List<Server>,
    cacheUiByServerId: Map<String, ServerCacheUiState>,
    modifier: Modifier = Modifier,
) {
    // -1 means no row is focused yet. The launched effect below sets it to 0 when there is at
    // least one server.
    val currentFocusedIndex = remember { mutableStateOf(-1) }
    // Built once, with one requester per item counted at first composition, and reused on later
    // recompositions. Row index i is bound to focusRequesters[i].
    val focusRequesters = remember { List(items.size) { FocusRequester() } }

    Box(
        modifier = modifier
            .baseScreenBackground()
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.systemBars),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {

                // The weight makes the title take all the free width, which pushes the close
                // button to the row's end.
                Text(
                    modifier = Modifier
                        .padding(top = 16.dp, start = 24.dp)
                        .weight(1f),
                    text = stringResource(MR.strings.serversScreenTitle),
                    style = DialogTitleTextStyle(),
                )

                // The paddings pass through correctForTv, while the title uses fixed dp values.
                NavBarButton(
                    painterResource(MR.images.close),
                    onClick = {
                        component.onCloseButtonTapped()
                    },
                    modifier = Modifier
                        .padding(
                            top = correctForTv(16.dp),
                            end = correctForTv(24.dp)
                        )
                )
            }

            Spacer(Modifier.height(15.dp))
            // fillMaxSize followed by wrapContentHeight lets the bordered list shrink to its
            // content height, up to the space that is left.
            LazyColumn(
                modifier = Modifier
                    .padding(15.dp)
                    .border(1.dp, colorResource(MR.colors.borderColor), RoundedCornerShape(15.dp))
                    .fillMaxSize()
                    .wrapContentHeight()
                    .onKeyEvent { keyEvent ->
                        if (keyEvent.type == KeyEventType.KeyUp) {
                            // Only key releases are handled, and any other event type returns
                            // false so it can propagate. Keys other than up and down are also left
                            // unconsumed.
                            when (keyEvent.key) {
                                // The event is consumed even at index 0, where nothing moves.
                                // Repeated Up presses on the first row stay on the first row.
                                Key.DirectionUp -> {
                                    if (currentFocusedIndex.value > 0) {
                                        currentFocusedIndex.value -= 1
                                        requestFocusSafely(focusRequesters, currentFocusedIndex.value)
                                    }
                                    true
                                }

                                // The Down edge works the same way at the other end. With 3
                                // servers the index stops at 2, and further Down presses are still
                                // consumed.
                                Key.DirectionDown -> {
                                    if (currentFocusedIndex.value < items.size - 1) {
                                        currentFocusedIndex.value += 1
                                        requestFocusSafely(focusRequesters, currentFocusedIndex.value)
                                    }
                                    true
                                }

                                else -> false
                            }
                        } else {
                            false
                        }
                    }
            ) {
                itemsIndexed(
                    items = items,
                ) { index, server ->
                    val cacheUi = cacheUiByServerId[server.id] ?: ServerCacheUiState()
                    // A server missing from the cache map gets a default ServerCacheUiState, so
                    // the lamp decision always has a state to read.
                    val lamp = endpointLampVisual(cacheUi)
                    // The highlight comes from the index match, not from the row's actual focus
                    // state. A tap calls selectServer, and the selected mark reflects
                    // server.isSelected.
                    ServerItem(
                        modifier = Modifier
                            .padding(5.dp)
                            .focusRequester(focusRequesters[index])
                            .noRippleClickableDebounced(
                                onClick = { component.viewModel.selectServer(server) }
                            ),
                        imgUrl = server.flagUrl,
                        title = server.country,
                        visible = server.isSelected,
                        focused = currentFocusedIndex.value == index,
                        dotColor = lamp?.color,
                        contentDescription = lamp?.contentDescription,
                    )
                    // Dividers are drawn only between rows. With 3 servers they follow rows 0 and
                    // 1.
                    if(index < items.lastIndex) {
                        Divider(
                            modifier = Modifier
                                .height(1.dp)
                                .background(colorResource(MR.colors.borderColor))
                        )
                    }
                }
            }
        }
    }

    // Keyed on Unit, so this runs once each time this composable enters composition. For an empty
    // list, the index stays at -1 and no focus is requested.
    LaunchedEffect(Unit) {
        if (items.isNotEmpty()) {
            currentFocusedIndex.value = 0
            // Небольшая задержка перед первым запросом фокуса.
            delay(50)
            requestFocusSafely(focusRequesters, 0)
        }
    }

}

/**
 * Moves focus to the given row, doing nothing if the index is outside the list. It discards any
 * exception from requestFocus, such as one thrown when the requester is not yet attached to a
 * composed row.
 */
private fun requestFocusSafely(
    requesters: List<FocusRequester>,
    index: Int,
) {
    if (index !in requesters.indices) return
    runCatching { requesters[index].requestFocus() }
}
