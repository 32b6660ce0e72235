/*
 * Seeds the default Russian routing domains, adds example.org, then disables mos.ru and removes
 * gosuslugi.ru through the same lambdas the rule cards use. It checks that every edit is written
 * to the shared manager. It then turns the VPN on and reads the start broadcast, whose content
 * JSON carries the Xray config as a nested JSON string. The rule with outboundTag "direct" must
 * list example.org and the .ru entry, and must not list the disabled or removed domains.
 */
package presentation.modules.mainVPNButton

import androidx.test.core.app.ApplicationProvider
import com.brivoFen.gagarin.App
import core.Injector
import features.vpnFeature.IVPNFeature
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppProcess
import testing.StandIns
import utils.preferences.RoutingDomain
import utils.preferences.RoutingEntryType
import utils.preferences.SharedManager

/** J11: the routing dialog's rule edits, what they persist, and that they reach the next connect. */
@RunWith(RobolectricTestRunner::class)
class RoutingRulesTest {

    @get:Rule
    val process = AppProcess()

    @Test
    fun toggledAndRemovedRulesPersistAndReachTheNextConnect() = runBlocking {
        // Signing in through the OTP feature stores the token that turnVPNOn needs later.
        StandIns.signIn("routing@mail.test")
        val sharedManager = Injector.get<SharedManager>()
        sharedManager.ensureDefaultRuRoutingDomains()
        sharedManager.routingEnabled = true
        // shown stands in for the dialog's list; each lambda receives it together with a setter
        // that replaces it.
        var shown = sharedManager.routingDomains
        val added = shown + RoutingDomain(domain = "example.org", type = RoutingEntryType.DOMAIN)
        sharedManager.routingDomains = added
        shown = added
        // Toggle off one rule and remove another, as the rule cards do.
        RouteDomainEnableLambda(shown, { shown = it }, sharedManager, shown.first { it.domain == "mos.ru" })(false)
        RouteDomainRemoveLambda(shown, { shown = it }, sharedManager, shown.first { it.domain == "gosuslugi.ru" })()
        // The list held by the dialog and the persisted list must match after both edits.
        assertEquals(shown, sharedManager.routingDomains)
        assertFalse(sharedManager.routingDomains.first { it.domain == "mos.ru" }.enabled)
        assertTrue(sharedManager.routingDomains.none { it.domain == "gosuslugi.ru" })

        // The VPN is turned on for server "de-1" with a no-op callback, which sends the start
        // broadcast inspected below.
        Injector.get<IVPNFeature>().turnVPNOn("de-1") {}
        val app = ApplicationProvider.getApplicationContext<App>()
        val start = shadowOf(app).broadcastIntents.last { it.action == "com.gagarin.action.activity" }
        // xrayConfigJson is a JSON string inside the content JSON, so it is parsed twice.
        val config = JSONObject(JSONObject(start.getStringExtra("content")!!).getString("xrayConfigJson"))
        val rules = config.getJSONObject("routing").getJSONArray("rules")
        // first picks the first rule whose outboundTag is "direct" and throws if there is none.
        val direct = (0 until rules.length()).map { rules.getJSONObject(it) }.first { it.optString("outboundTag") == "direct" }
        val domains = direct.getJSONArray("domain").toString()
        // The check for "ru" is a substring match, so the ".ru" entry satisfies it.
        assertTrue(domains, "example.org" in domains && "ru" in domains)
        assertFalse(domains, "mos.ru" in domains || "gosuslugi.ru" in domains)
    }
}
