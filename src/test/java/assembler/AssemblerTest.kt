/*
 * Starts the app process through the AppProcess rule, then resolves each feature type from
 * Injector. The resolved objects are discarded, because resolving them is the check itself. Two
 * assertions then cover which analytics binding wins and whether the HTTP client is shared.
 */
package assembler

import core.Injector
import core.managers.analyticManager.IAnalyticsManager
import features.authFeature.IAuthFeature
import features.backendHosts.BackendHostsCoordinator
import features.firstLaunchCheckerFeature.IFirstLaunchCheckerFeature
import features.geoFeature.RoutingGeoAutoEnable
import features.otpFeature.IOTPFeature
import features.subscriptionFeature.ISubscriptionFeature
import features.userDataFeature.IUserDataFeature
import features.validator.IValidatorFeature
import io.ktor.client.HttpClient
import features.vpnFeature.IVPNFeature
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppProcess

/** The App's Assembler.assemble(platform modules) graph resolves every feature the screens ask for. */
@RunWith(RobolectricTestRunner::class)
class AssemblerTest {

    @get:Rule
    val process = AppProcess()

    @Test
    fun everyFeatureResolves() {
        Injector.get<IAuthFeature>()
        Injector.get<IOTPFeature>()
        Injector.get<ISubscriptionFeature>()
        Injector.get<IUserDataFeature>()
        Injector.get<IVPNFeature>()
        Injector.get<IValidatorFeature>()
        Injector.get<IFirstLaunchCheckerFeature>()
        Injector.get<BackendHostsCoordinator>()
        Injector.get<RoutingGeoAutoEnable>()
        // Both the shared and the platform module bind the analytics manager: the platform's wins.
        assertEquals("PlatformAnalyticManager", Injector.get<IAnalyticsManager>()::class.simpleName)
        // The features share one client, with one engine and connection pool.
        assertSame(Injector.get<HttpClient>(), Injector.get<HttpClient>())
    }
}
