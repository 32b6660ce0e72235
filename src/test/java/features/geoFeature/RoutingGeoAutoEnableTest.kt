/*
 * Drives RoutingGeoAutoEnable through ClientGeoRepository against canned country answers. A
 * Russian answer turns routing on, seeds the default Russian domains and stores the country code.
 * Later foreground checks are throttled until invalidateClientGeoThrottle is called. A check is
 * skipped entirely while a tunnel is active or once the user has turned the automatic behaviour
 * off.
 */
package features.geoFeature

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppProcess
import presentation.modules.mainVPNButton.VpnState
import testing.mockClient
import testing.respondJson
import testing.testSharedManager

@RunWith(RobolectricTestRunner::class)
class RoutingGeoAutoEnableTest {

    @get:Rule
    val process = AppProcess()

    @Test
    fun russiaTurnsRoutingOnWithDefaultsAndLaterChecksAreThrottled() = runBlocking {
        val sharedManager = testSharedManager()
        sharedManager.token = "jwt"
        var requests = 0
        val geo = RoutingGeoAutoEnable(
            ClientGeoRepository(mockClient { requests++; respondJson("""{"country_code":"ru"}""") }, sharedManager),
            sharedManager,
        )

        // A lower-case "ru" from country_code is enough to enable routing.
        geo.onAppForegroundOrResume(VpnState.INACTIVE)
        assertTrue(sharedManager.routingEnabled)
        // Only these three default domains are written, in this order.
        assertEquals(listOf("mos.ru", "gosuslugi.ru", ".ru"), sharedManager.routingDomains.map { it.domain })
        // The stored country code is upper-cased: "ru" becomes "RU".
        assertEquals("RU", sharedManager.lastClientCountryIso2)

        geo.onAppForegroundOrResume(VpnState.INACTIVE)
        // The second foreground call falls inside the throttle and makes no request.
        assertEquals(1, requests)
        geo.invalidateClientGeoThrottle()
        geo.onAppForegroundOrResume(VpnState.INACTIVE)
        assertEquals(2, requests)
        // never while a tunnel is up or starting, nor after the user turned it off
        geo.invalidateClientGeoThrottle()
        // With the throttle cleared, an ACTIVE state alone keeps the check from running.
        geo.onAppForegroundOrResume(VpnState.ACTIVE)
        sharedManager.routingAutoRussiaDisabledByUser = true
        geo.onAppForegroundOrResume(VpnState.INACTIVE)
        // Neither the ACTIVE call nor the call made after the user's opt-out reached the network,
        // so the count stays at 2.
        assertEquals(2, requests)
    }

    @Test
    fun otherCountriesLeaveRoutingOff() = runBlocking {
        val sharedManager = testSharedManager()
        sharedManager.token = "jwt"
        val geo = RoutingGeoAutoEnable(
            ClientGeoRepository(mockClient { respondJson("""{"country":"DE"}""") }, sharedManager),
            sharedManager,
        )
        // With a null VPN state and a German answer, nothing is enabled and no domains are seeded.
        geo.onAppForegroundOrResume(null)
        assertFalse(sharedManager.routingEnabled)
        assertTrue(sharedManager.routingDomains.isEmpty())
    }
}
