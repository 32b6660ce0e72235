// Stand-in for the app's backend (its API server cannot be had): the 14 routes the app calls, over
// HTTPS on this machine, with accounts, sessions, tokens and subscriptions kept in memory and the
// servers, banners, hosts and limits read from stubs/backend/data.json. The one-time code of a
// sign-in is printed to the log, which is how a user reads it here. It also listens on each
// server's endpoint port (so the app's TCP probe reaches it; a server marked down is left closed) and serves the tunnel's connectivity
// check, GET /generate_204, over plain HTTP.
package stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.security.KeyStore
import java.security.SecureRandom
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.concurrent.thread
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class Account(val email: String) {
    var subscriptionEnd: Instant? = null
    var subscriptionPlan: String? = null
    var usedGb = 0.0
    var pushToken: String? = null
}

class BackendStandIn(private val dir: File) {
    val data: JsonObject = Json.parseToJsonElement(File(dir, "data.json").readText()).jsonObject
    private val random = SecureRandom()

    /** Settings the data file gives, which a run may change. */
    @Volatile var minVersion: String = data.getValue("minVersion").jsonPrimitive.content
    @Volatile var geoCountry: String = data.getValue("geoCountry").jsonPrimitive.content
    /** Whether the connectivity check answers 204; false answers 503, as a network without internet would fail it. */
    @Volatile var internetUp = true
    /** While set, the connectivity check waits for it to open, as on a slow network, and notes so in [log]. */
    @Volatile var slowNetwork: java.util.concurrent.CountDownLatch? = null

    /** session -> (email, code) */
    val sessions = ConcurrentHashMap<String, Pair<String, String>>()
    val accounts = ConcurrentHashMap<String, Account>()
    /** token -> email */
    val tokens = ConcurrentHashMap<String, String>()
    val log = java.util.concurrent.CopyOnWriteArrayList<String>()

    private var https: HttpsServer? = null
    private var http: HttpServer? = null
    private val endpoints = mutableListOf<ServerSocket>()

    private fun log(line: String) {
        log += line
        println("[backend] $line")
    }

    fun start(httpsPort: Int = 443, httpPort: Int = 80, host: String = "127.0.0.1") {
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            File(dir, "standin.p12").inputStream().use { load(it, "standin".toCharArray()) }
        }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, "standin".toCharArray()) }
        val ssl = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
        https = HttpsServer.create(InetSocketAddress(host, httpsPort), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            executor = Executors.newCachedThreadPool()
            createContext("/") { exchange -> runCatching { route(exchange) }.onFailure { respond(exchange, 500, errorBody(it.toString())) } }
            start()
        }
        http = HttpServer.create(InetSocketAddress(host, httpPort), 0).apply {
            createContext("/generate_204") { exchange ->
                slowNetwork?.let { log += "connectivity check waits"; it.await() }
                exchange.sendResponseHeaders(if (internetUp) 204 else 503, -1)
                exchange.close()
            }
            start()
        }
        for (server in servers().filterNot { it["down"]?.jsonPrimitive?.content == "true" }) {
            val socket = ServerSocket()
            socket.reuseAddress = true
            socket.bind(InetSocketAddress(host, server.getValue("port").jsonPrimitive.int))
            endpoints += socket
            thread(isDaemon = true) { while (!socket.isClosed) runCatching { socket.accept().close() } }
        }
        log("listening on https://$host:$httpsPort and http://$host:$httpPort")
    }

    fun stop() {
        https?.stop(0)
        http?.stop(0)
        endpoints.forEach { it.close() }
        endpoints.clear()
    }

    private fun servers() = data.getValue("servers").jsonArray.map { it.jsonObject }

    private fun errorBody(message: String) = buildJsonObject { put("msg", message) }

    private fun respond(exchange: HttpExchange, status: Int, body: JsonElement, contentType: String = "application/json") =
        respondBytes(exchange, status, body.toString().toByteArray(), contentType)

    private fun respondBytes(exchange: HttpExchange, status: Int, bytes: ByteArray, contentType: String) {
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun bodyOf(exchange: HttpExchange): JsonObject {
        val text = exchange.requestBody.readBytes().decodeToString()
        return if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).jsonObject
    }

    private fun accountOf(exchange: HttpExchange): Account? {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim() ?: return null
        return tokens[token]?.let { accounts[it] }
    }

    private fun baseUrl(exchange: HttpExchange) = "https://" + (exchange.requestHeaders.getFirst("Host") ?: "serverback1.provider.example")

    private fun route(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        log("${exchange.requestMethod} $path")
        when {
            path.startsWith("/static/") -> {
                val file = File(dir, "static/" + path.removePrefix("/static/").substringAfterLast('/'))
                if (file.isFile) respondBytes(exchange, 200, file.readBytes(), "image/png") else respond(exchange, 404, errorBody("not found"))
            }
            path == "/api/v2/generate_uuid" -> {
                val email = bodyOf(exchange)["email"]?.jsonPrimitive?.content.orEmpty()
                if (email.isBlank()) return respond(exchange, 400, errorBody("email required"))
                val session = UUID.randomUUID().toString()
                val code = (random.nextInt(9000) + 1000).toString()
                sessions[session] = email to code
                log("code for $email: $code")
                respond(exchange, 200, buildJsonObject { put("session", session) })
            }
            path == "/api/v2/generate_token" -> {
                val body = bodyOf(exchange)
                val pending = sessions[body["session"]?.jsonPrimitive?.content.orEmpty()]
                if (pending == null || pending.second != body["code"]?.jsonPrimitive?.content) {
                    respond(exchange, 200, buildJsonObject { put("msg", "wrong code") })
                } else {
                    sessions.remove(body.getValue("session").jsonPrimitive.content)
                    val token = UUID.randomUUID().toString()
                    tokens[token] = pending.first
                    accounts.getOrPut(pending.first) { Account(pending.first) }
                    respond(exchange, 200, buildJsonObject { put("access_token", token) })
                }
            }
            path == "/api/v2/get/client/geo" -> authorised(exchange) {
                respond(exchange, 200, buildJsonObject { put("country", geoCountry) })
            }
            else -> authorised(exchange) { account -> accountRoute(exchange, path, account) }
        }
    }

    private fun authorised(exchange: HttpExchange, block: (Account) -> Unit) {
        val account = accountOf(exchange) ?: return respond(exchange, 401, errorBody("unauthorized"))
        block(account)
    }

    private fun accountRoute(exchange: HttpExchange, path: String, account: Account) {
        when {
            path == "/api/v2/logout" -> {
                val token = exchange.requestHeaders.getFirst("Authorization").removePrefix("Bearer ").trim()
                tokens.remove(token)
                respond(exchange, 200, buildJsonObject { put("msg", true) })
            }
            path == "/api/v2/delete/account" -> {
                tokens.entries.removeIf { it.value == account.email }
                accounts.remove(account.email)
                respond(exchange, 200, buildJsonObject { put("msg", true) })
            }
            path == "/api/v2/get/subscription" -> {
                val end = account.subscriptionEnd?.takeIf { it.isAfter(Instant.now()) }
                respond(exchange, 200, buildJsonObject {
                    put("msg", end != null)
                    put("subscription", if (end == null) JsonPrimitive(null as String?) else buildJsonObject { put("end_dt", end.toString()) })
                })
            }
            path == "/api/v2/create/subscription" -> {
                val body = bodyOf(exchange)
                val plan = body["subscriptionId"]?.jsonPrimitive?.content.orEmpty()
                val months = when (plan) {
                    "basic-plan-yearly" -> 12L
                    "basic-plan-6months" -> 6L
                    "basic-plan-3months" -> 3L
                    else -> 1L
                }
                account.subscriptionPlan = plan
                account.subscriptionEnd = Instant.now().plus(months * 30, ChronoUnit.DAYS)
                log("subscription $plan recorded for ${account.email} (${body["transitionId"]?.jsonPrimitive?.content})")
                respond(exchange, 200, buildJsonObject { put("msg", true) })
            }
            path == "/api/v2/get/server/states" -> respond(exchange, 200, buildJsonArray {
                servers().forEach { server ->
                    add(buildJsonObject {
                        put("ID", server.getValue("ID"))
                        put("flagURL", baseUrl(exchange) + "/static/" + server.getValue("flag").jsonPrimitive.content)
                        put("countryName", server.getValue("countryName"))
                    })
                }
            })
            path.startsWith("/api/v2/get/config/") -> {
                val id = path.removePrefix("/api/v2/get/config/")
                val server = servers().find { it.getValue("ID").jsonPrimitive.content == id }
                    ?: return respond(exchange, 404, errorBody("no server $id"))
                respond(exchange, 200, xrayConfig(server.getValue("port").jsonPrimitive.int))
            }
            path == "/api/v2/get/client/stats" -> respond(exchange, 200, buildJsonObject {
                put("used", account.usedGb)
                put("total", data.getValue("freeTrafficGb").jsonPrimitive.double)
                put("nextLimitDate", data.getValue("nextLimitDate"))
            })
            path == "/api/v2/check/os/version" -> {
                val version = bodyOf(exchange)["version"]?.jsonPrimitive?.content.orEmpty().substringBefore('(')
                respond(exchange, 200, buildJsonObject { put("msg", compareVersions(version, minVersion) >= 0) })
            }
            path == "/api/v2/push/save_token" -> {
                account.pushToken = bodyOf(exchange)["token"]?.jsonPrimitive?.content
                respond(exchange, 200, buildJsonObject { put("msg", account.pushToken != null) })
            }
            path == "/api/v2/show/link/onmain" -> respond(exchange, 200, buildJsonArray {
                data.getValue("banners").jsonArray.forEach { banner ->
                    val b = banner.jsonObject
                    add(buildJsonObject {
                        put("en", b.getValue("en"))
                        put("ru", b.getValue("ru"))
                        put("link", b.getValue("link"))
                        put("pic_link", baseUrl(exchange) + "/static/" + b.getValue("pic").jsonPrimitive.content)
                    })
                }
            })
            path == "/api/v2/get/backend/hosts" -> respond(exchange, 200, data.getValue("hosts"))
            else -> respond(exchange, 404, errorBody("no route $path"))
        }
    }

    /** A config in the shape the app decodes: a SOCKS inbound, a VLESS outbound to this machine, direct. */
    private fun xrayConfig(port: Int) = buildJsonObject {
        put("inbounds", buildJsonArray {
            add(buildJsonObject { put("protocol", "socks"); put("listen", "127.0.0.1"); put("port", 10808) })
        })
        put("outbounds", buildJsonArray {
            add(buildJsonObject {
                put("protocol", "vless")
                put("tag", "proxy")
                put("settings", buildJsonObject {
                    put("vnext", buildJsonArray {
                        add(buildJsonObject {
                            put("address", "127.0.0.1")
                            put("port", port)
                            put("users", buildJsonArray { add(buildJsonObject { put("id", UUID.nameUUIDFromBytes("$port".toByteArray()).toString()); put("encryption", "none") }) })
                        })
                    })
                })
                put("streamSettings", buildJsonObject { put("network", "tcp"); put("security", "none") })
            })
            add(buildJsonObject { put("protocol", "freedom"); put("tag", "direct") })
        })
    }

    companion object {
        fun compareVersions(a: String, b: String): Int {
            val x = a.split('.').map { it.toIntOrNull() ?: 0 }
            val y = b.split('.').map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(x.size, y.size)) {
                val c = (x.getOrElse(i) { 0 }).compareTo(y.getOrElse(i) { 0 })
                if (c != 0) return c
            }
            return 0
        }
    }
}
