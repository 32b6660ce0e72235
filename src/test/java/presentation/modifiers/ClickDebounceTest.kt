/*
 * Puts two counters in one Compose screen, one behind noRippleClickableDebounced and one behind
 * debounceClickable, and clicks each twice in quick succession. After the first click the text
 * changes, so the second click finds the node by its new text, on a node that has just recomposed.
 * Both counters must stay at 1.
 */
package presentation.modifiers

import android.app.Application
import android.content.pm.ActivityInfo
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppProcess

/** The app's click debounce, which every button and row of the screens rests on. */
@RunWith(RobolectricTestRunner::class)
class ClickDebounceTest {

    /**
     * Order 0 makes AppProcess the outer rule: the startup provider is set up before the compose
     * rule, and Koin is stopped only after the compose rule has finished.
     */
    @get:Rule(order = 0)
    val process = AppProcess()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun aQuickSecondClickAfterARecompositionIsDropped() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // ComponentActivity is registered with Robolectric's package manager so that
        // ActivityScenario can resolve and launch it.
        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            name = ComponentActivity::class.java.name
            packageName = app.packageName
        })
        ActivityScenario.launch(ComponentActivity::class.java).use { scenario ->
            scenario.onActivity {
                it.setContent {
                    Column {
                        // The counters live in remembered state, so every increment recomposes the
                        // Text with new content.
                        var rippleLess by remember { mutableStateOf(0) }
                        Text("ripple-less $rippleLess", Modifier.noRippleClickableDebounced { rippleLess++ })
                        var plain by remember { mutableStateOf(0) }
                        Text("plain $plain", Modifier.debounceClickable { plain++ })
                    }
                }
            }
            compose.onNodeWithText("ripple-less 0").performClick()
            // This second click comes at once after the recomposition, inside the debounce window,
            // so it must be dropped.
            compose.onNodeWithText("ripple-less 1").performClick()
            compose.onNodeWithText("plain 0").performClick()
            compose.onNodeWithText("plain 1").performClick()
            // Both counters still read 1, which proves each second click was ignored.
            compose.onNodeWithText("ripple-less 1").assertExists()
            compose.onNodeWithText("plain 1").assertExists()
        }
    }
}
