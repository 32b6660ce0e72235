package com.brivoFen.gagarin

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import core.Injector
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import testing.AppProcess
import testing.StandIns
import testing.awaitCondition
import testing.awaitText
import testing.tap
import utils.preferences.SharedManager

/** J25 and J26: deep links and the notification permission on phones; the TV layout. */
@RunWith(RobolectricTestRunner::class)
class PlatformTest {

    @get:Rule(order = 0)
    val process = AppProcess()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun phoneAsksForNotificationsAndHandsDeepLinksToTheListener() {
        // An explicit component together with ACTION_VIEW and a data URI stands in for the system
        // delivering a link to MainActivity.
        val link = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .setAction(Intent.ACTION_VIEW).setData(Uri.parse("gagarin://promo?code=SPRING"))
        ActivityScenario.launch<MainActivity>(link).use { scenario ->
            compose.awaitText("Fast and secure")
            scenario.onActivity { activity ->
                val request = shadowOf(activity).lastRequestedPermission
                assertTrue(request.requestedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))
                assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
            }
            // The log line under the MainActivity tag is the visible sign that the link was passed
            // on. It is polled because it can arrive after the first screen.
            compose.awaitCondition { ShadowLog.getLogsForTag("MainActivity").any { it.msg == "Deep link: gagarin://promo?code=SPRING" } }
        }
    }

    @Test
    @Config(qualifiers = "television")
    fun tvRunsLandscapeAndSendsPaymentsToTheWebSite() {
        runBlocking { StandIns.signIn("tv@mail.test") }
        Injector.get<SharedManager>().userEmail = "tv@mail.test"
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.awaitText("Let's go")
            scenario.onActivity { assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, it.requestedOrientation) }
            compose.awaitText("Premium").tap()
            // On television, the Premium entry leads to the web payment text.
            compose.awaitText("Payment on the web site")
        }
    }
}
