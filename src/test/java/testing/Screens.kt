/*
 * Holds Compose test helpers. They wait for text to appear or disappear, tap once the debounce has
 * passed, and pump main-thread work until a condition holds.
 */
package testing

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString

/** Waits until a node with [text] shows, then returns it. */
fun ComposeTestRule.awaitText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000): SemanticsNodeInteraction {
    // A waitUntil timeout is rethrown as an AssertionError that contains the whole semantics tree,
    // so the failure shows what was on screen.
    runCatching {
        waitUntil(timeoutMs) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }
    }.onFailure { throw AssertionError("'$text' not shown in:\n" + onRoot().printToString(), it) }
    // When several nodes match, the first is returned.
    return onAllNodesWithText(text, substring = substring)[0]
}

/**
 * Matches the full text only; unlike awaitText it has no substring option.
 */
fun ComposeTestRule.isShown(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

fun ComposeTestRule.awaitGone(text: String, timeoutMs: Long = 10_000) = waitUntil(timeoutMs) { !isShown(text) }

/** A click after the app's 700 ms click debounce has passed. */
fun SemanticsNodeInteraction.tap(): SemanticsNodeInteraction {
    // 750 ms is 50 ms longer than the 700 ms debounce, so the click is never dropped.
    Thread.sleep(750)
    return performClick()
}

/** Runs the app's main-thread work until [condition] holds. */
fun ComposeTestRule.awaitCondition(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    // The deadline is measured on wall-clock time, because each loop both sleeps and idles.
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        // The condition is tested before the deadline, so a condition that already holds returns
        // at once. A timeout throws IllegalStateException, not an AssertionError.
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        // Each pass runs pending main-thread and compose work, then sleeps 50 ms so background
        // work can move forward.
        waitForIdle()
        Thread.sleep(50)
    }
}
