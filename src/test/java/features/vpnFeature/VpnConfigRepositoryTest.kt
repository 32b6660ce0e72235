/*
 * Checks how VpnConfigRepository fetches an Xray configuration and reshapes it. The request path
 * must end with the server id. Only the SOCKS inbound may remain, with a normalised protocol and
 * its listen address and port kept. Both outbounds are kept, and DNS domains starting with geosite
 * are removed in any letter case. A port outside the valid range falls back to 10808, and an HTTP
 * error comes back as a failed Result.
 */
package features.vpnFeature

import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppProcess
import testing.mockClient
import testing.respondJson

@RunWith(RobolectricTestRunner::class)
class VpnConfigRepositoryTest {

    @get:Rule
    val process = AppProcess()

    /**
     * The config has an HTTP inbound to be dropped and a SOCKS inbound whose protocol is padded
     * and upper-case. Its DNS servers mix geosite entries of different case with a plain domain.
     * The unknown top-level key must be ignored when decoding.
     */
    private fun config(socksPort: Int) = """
        {"inbounds":[{"protocol":"http","listen":"0.0.0.0","port":3128},
                     {"protocol":" SOCKS ","listen":"127.0.0.5","port":$socksPort}],
         "outbounds":[{"protocol":"vless","tag":"proxy","settings":{"vnext":[{"address":"h","port":443,"users":[{"id":"u"}]}]}},
                      {"protocol":"freedom","tag":"direct"}],
         "dns":{"servers":[{"address":"1.1.1.1","domains":["geosite:ru","example.org"]},
                           {"address":"8.8.8.8","domains":["GeoSite:cn"]}]},
         "unknownTopLevel":1}
    """.trimIndent()

    @Test
    fun keepsOnlyTheSocksInboundAndDropsGeositeDns() = runBlocking {
        var path = ""
        // The handler records the encoded path, so the request route can be asserted afterwards.
        val repository = VpnConfigRepository(mockClient { request ->
            path = request.url.encodedPath
            respondJson(config(2080))
        })
        val model = repository.getXrayConfiguration("s1").getOrThrow()
        assertEquals("/api/v2/get/config/s1", path)
        val inbound = model.inbounds.single()
        assertEquals("127.0.0.5", inbound.listen)
        assertEquals(2080, inbound.port)
        // " SOCKS " is trimmed and lower-cased to "socks".
        assertEquals("socks", inbound.protocol)
        assertEquals(2, model.outbounds.size)
        val dns = model.dns.toString()
        // The DNS text is lower-cased before the check, so "GeoSite:cn" would fail it as well.
        assertTrue(dns, "example.org" in dns && "geosite" !in dns.lowercase())
    }

    @Test
    fun invalidSocksPortFallsBackToTheDefaultAndErrorsAreResults() = runBlocking {
        val model = VpnConfigRepository(mockClient { respondJson(config(70000)) })
            .getXrayConfiguration("s1").getOrThrow()
        // 70000 is above the highest TCP port, 65535, so the default SOCKS port is used instead.
        assertEquals(10808, model.inbounds.single().port)
        val failed = VpnConfigRepository(mockClient { respondJson("{}", HttpStatusCode.InternalServerError) })
            .getXrayConfiguration("s1")
        // With expectSuccess set, a 500 response throws inside the client, and the repository
        // hands that back as a failed Result rather than throwing.
        assertTrue(failed.isFailure)
    }
}
