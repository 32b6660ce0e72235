/*
 * Draws a rounded bar of three tab buttons (home, chat, settings) that can be chosen by click or
 * by releasing the left and right arrow keys, with sizes passed through correctForTv. TabBar
 * creates one FocusRequester, requests focus with it once, hands that same requester to every Tab
 * and reports its row's focus changes to the caller. Each Tab finds out whether it is selected by
 * comparing the caller's selectedTab with its own type, and animates its icon tint and background
 * between the two states. Selection is not stored here: each click or arrow press calls back with
 * a TabTypes, and the caller must pass the new selectedTab back in for the bar to change.
 */
package presentation.views

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import dev.icerock.moko.resources.compose.colorResource
import dev.icerock.moko.resources.compose.painterResource
import com.app.resources.MR
import presentation.modifiers.noRippleClickableDebounced
import presentation.theme.correctForTv

/**
 * Length in milliseconds of the background color animation; the icon tint uses its own fixed 300.
 */
private const val ANIMATION_DURATION = 500

@Composable
fun TabBar(
    selectedTab: TabTypes,
    onTabSelected: (TabTypes) -> Unit,
    onTabFocusChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember keeps one requester across recompositions, so the LaunchedEffect and all three tabs
    // refer to the same instance.
    val focusRequester = remember { FocusRequester() }

    // Request focus for the tabs once on first composition
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .height(correctForTv(65.dp))
            .background(
                color = colorResource(MR.colors.navBarButtonContainerColor),
                shape = RoundedCornerShape(size = 50.dp)
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp)
                .onFocusChanged {
                    // Only the isFocused flag is passed on, so the caller gets a plain true or
                    // false on each focus change seen by this row.
                    onTabFocusChanged(it.isFocused)
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The three calls fix the left-to-right order, which has to match the neighbor order
            // written into Tab's key handler: HOME, CHAT, SETTINGS.
            Tab(
                selectedTab = selectedTab,
                type = TabTypes.HOME,
                onClick = { onTabSelected(it) },
                focusRequester = focusRequester
            )
            Tab(
                selectedTab = selectedTab,
                type = TabTypes.CHAT,
                onClick = { onTabSelected(it) },
                focusRequester = focusRequester
            )
            Tab(
                selectedTab = selectedTab,
                type = TabTypes.SETTINGS,
                onClick = { onTabSelected(it) },
                focusRequester = focusRequester
            )
        }
    }
}

@Composable
fun Tab(
    selectedTab: TabTypes,
    type: TabTypes,
    onClick: (TabTypes) -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester
) {

    // A tab's look depends only on the caller's selectedTab, so it changes only after
    // onTabSelected leads to a recomposition with the new value.
    val isTabSelected = selectedTab == type
    // Keyed on the boolean, so both colors animate together whenever this tab gains or loses
    // selection; on true they head to accentColor and backgroundColor, on false to mainTextColor
    // and navBarButtonContainerColor.
    val transition = updateTransition(isTabSelected)

    val iconColor by transition.animateColor(
        label = "iconColor",
        transitionSpec = { tween(durationMillis = 300, easing = LinearOutSlowInEasing) }
    ) { state ->
        if (state) colorResource(MR.colors.accentColor) else colorResource(MR.colors.mainTextColor)
    }

    val backgroundColor by transition.animateColor(
        label = "backgroundColor",
        transitionSpec = { tween(durationMillis = ANIMATION_DURATION, easing = LinearOutSlowInEasing) }
    ) { state ->
        if (state) colorResource(MR.colors.backgroundColor) else colorResource(MR.colors.navBarButtonContainerColor)
    }

    Box(
        modifier = modifier
            .width(correctForTv(68.dp))
            .height(correctForTv(47.dp))
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(size = 100.dp)
            )
            // The requester and the key handler come before focusable, so they attach to this
            // focus target and receive its key events
            .focusRequester(focusRequester)
            .onKeyEvent {
                // Only key releases are handled, and the branch follows selectedTab rather than
                // this tab's type, so the move is relative to the selected tab whichever box holds
                // focus. For example, with SETTINGS selected, releasing Left calls onClick(CHAT)
                // and returns true, so the event is consumed.
                if (it.type == KeyEventType.KeyUp) {
                    if (it.key == Key.DirectionLeft) {
                        when (selectedTab) {
                            TabTypes.HOME -> {
                                // This is the first tab, so we do nothing
                                return@onKeyEvent false
                            }
                            TabTypes.CHAT -> {
                                // Go from Chat to Home
                                onClick(TabTypes.HOME)
                                return@onKeyEvent true
                            }
                            TabTypes.SETTINGS -> {
                                // Go from Settings to Chat
                                onClick(TabTypes.CHAT)
                                return@onKeyEvent true
                            }
                        }
                    } else if (it.key == Key.DirectionRight) {
                        when (selectedTab) {
                            TabTypes.HOME -> {
                                // Go from Home to Chat
                                onClick(TabTypes.CHAT)
                                return@onKeyEvent true
                            }
                            TabTypes.CHAT -> {
                                // Go from Chat to Settings
                                onClick(TabTypes.SETTINGS)
                                return@onKeyEvent true
                            }
                            TabTypes.SETTINGS -> {
                                // This is the last tab, so we do nothing
                                return@onKeyEvent false
                            }
                        }
                    }
                }
                // Key presses, other keys and the edge cases return false, so the event is not
                // consumed and can reach other handlers.
                false
            }
            // Change this box into a a focusable elements so it can trigger an onKeyEvent trigger
            .focusable()
            .noRippleClickableDebounced {
                // A click prints the tab type to standard output and then reports this tab's own
                // type, unlike the arrow keys, which step from selectedTab.
                println("TabBar: Tab clicked: $type")
                onClick(type)
            },
        contentAlignment = Alignment.Center
    ) {
        // The when is used as a value, so it must cover every TabTypes case; a new tab type needs
        // an icon here and neighbor rules in the key handler.
        val painter = when (type) {
            TabTypes.HOME -> {
                painterResource(MR.images.home)
            }
            TabTypes.CHAT -> {
                painterResource(MR.images.questions)
            }
            TabTypes.SETTINGS -> {
                painterResource(MR.images.settings)
            }
        }

        // The tint replaces the image's own colors with the animated iconColor, so the icon
        // follows the selection animation.
        Image(
            painter = painter,
            contentDescription = "tab bar image",
            modifier = Modifier.size(correctForTv(23.dp)),
            colorFilter = ColorFilter.tint(color = iconColor)
        )
    }
}
