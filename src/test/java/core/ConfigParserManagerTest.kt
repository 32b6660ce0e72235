/*
 * Checks that ConfigParserManager turns a vless share link into a model with exactly one proxy
 * outbound, URL-decodes query values, and returns null for other schemes. The query keys map onto
 * the model as follows: sni becomes the REALITY server name, sid the short id and spx the spiderX.
 * path and host become the WebSocket path and Host header, and flow is set on the single user. The
 * id comes from before the @, and the address and port from after it.
 */
package core

import core.managers.vpnManager.models.ProtocolType
import core.managers.vpnManager.models.StreamSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppProcess

@RunWith(RobolectricTestRunner::class)
class ConfigParserManagerTest {

    @get:Rule
    val process = AppProcess()

    private val parser = ConfigParserManager()

    @Test
    fun vlessLinkBecomesOneProxyOutbound() {
        val model = parser.parseConfiguration(
            "vless://3f2a-uuid@vpn.example.net:8443?security=reality&sni=www.site.com&pbk=KEY&sid=ab12" +
                "&type=ws&path=%2Fws%2Fpath&host=cdn.site.com&flow=xtls-rprx-vision#name"
        )!!
        // single() also fails if the link produced any extra outbounds.
        val outbound = model.outbounds.single()
        assertEquals(ProtocolType.VLESS, outbound.protocol)
        assertEquals("proxy", outbound.tag)
        val vnext = outbound.settings.vnext.single()
        assertEquals("vpn.example.net", vnext.address)
        assertEquals(8443, vnext.port)
        assertEquals("3f2a-uuid", vnext.users.single().id)
        assertEquals("xtls-rprx-vision", vnext.users.single().flow)
        val stream = outbound.streamSettings!!
        assertEquals("ws", stream.network)
        assertEquals(StreamSettings.Security.REALITY, stream.security)
        // Each %2F decodes to a slash, giving /ws/path.
        assertEquals("/ws/path", stream.wsSettings!!.path)
        assertEquals(mapOf("Host" to "cdn.site.com"), stream.wsSettings!!.headers)
        assertEquals("www.site.com", stream.realitySettings!!.serverName)
        assertEquals("ab12", stream.realitySettings!!.shortId)
        // the encoded model is what reaches the tunnel: the protocol under its Xray name
        assertTrue(model.encodeToString().contains("\"protocol\":\"vless\""))
    }

    @Test
    fun encodedRealityValuesAreDecoded() {
        val reality = parser.parseConfiguration(
            "vless://id@vpn.example.net:443?security=reality&sni=www.site.com&spx=%2Fstart%3Fq%3D1&flow=xtls-rprx-vision"
        )!!.outbounds.single().streamSettings!!.realitySettings!!
        // %2F, %3F and %3D decode to /, ? and =, giving /start?q=1.
        assertEquals("/start?q=1", reality.spiderX)
    }

    @Test
    fun otherSchemesAreNotParsed() {
        // Both a vmess link and a plain https URL give null rather than a partial model.
        assertNull(parser.parseConfiguration("vmess://abc@host:443"))
        assertNull(parser.parseConfiguration("https://host/path"))
    }
}
