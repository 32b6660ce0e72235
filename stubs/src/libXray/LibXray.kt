// Stand-in for libXray (the Xray core as a Go library, not served): the static members the app
// calls. It reads the config from the base64 request, serves the config's SOCKS inbound as a
// working SOCKS5 proxy with a direct outbound (a plain stand-in for the Xray core), and answers in
// the base64 envelope {"success":bool,"data":...,"error":...} that the app decodes.
package libXray

import android.util.Base64
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread
import org.json.JSONObject

object LibXray {
    private const val VERSION = "stand-in-1.0"

    @Volatile
    private var server: ServerSocket? = null
    private val connections = java.util.Collections.synchronizedSet(mutableSetOf<Socket>())
    private var dialer: DialerController? = null
    private var listener: DialerController? = null

    private fun envelope(success: Boolean, data: Any? = null, error: String? = null): String {
        val json = JSONObject().put("success", success)
        if (data != null) json.put("data", data)
        if (error != null) json.put("error", error)
        return Base64.encodeToString(json.toString().toByteArray(), Base64.NO_WRAP)
    }

    private fun decodeRequest(base64: String) = JSONObject(String(Base64.decode(base64, Base64.NO_WRAP)))

    /** The SOCKS inbound of the config: its listen address and port. */
    private fun socksInbound(configJson: String): InetSocketAddress {
        val inbounds = JSONObject(configJson).getJSONArray("inbounds")
        for (i in 0 until inbounds.length()) {
            val inbound = inbounds.getJSONObject(i)
            if (inbound.optString("protocol").equals("socks", ignoreCase = true)) {
                return InetSocketAddress(inbound.optString("listen", "127.0.0.1"), inbound.getInt("port"))
            }
        }
        throw IllegalArgumentException("config has no socks inbound")
    }

    @JvmStatic
    fun runXrayFromJSON(base64: String): String = synchronized(this) {
        runCatching {
            val request = decodeRequest(base64)
            // Only the first SOCKS inbound is served; the Xray core would start every inbound and
            // route through the configured outbounds.
            val address = socksInbound(request.getString("configJSON"))
            stopServer()
            val socket = ServerSocket()
            socket.reuseAddress = true
            socket.bind(address)
            server = socket
            thread(isDaemon = true, name = "xray-socks") { acceptLoop(socket) }
            envelope(true)
        }.getOrElse { envelope(false, error = it.message ?: it.toString()) }
    }

    @JvmStatic
    fun stopXray(): String = synchronized(this) {
        stopServer()
        envelope(true)
    }

    @JvmStatic
    fun getXrayState(): Boolean = server?.isClosed == false

    @JvmStatic
    fun xrayVersion(): String = envelope(true, data = VERSION)

    @JvmStatic
    fun testXray(base64: String): String = runCatching {
        val request = decodeRequest(base64)
        val config = request.optString("configJSON").ifEmpty {
            java.io.File(request.getString("configPath")).readText()
        }
        // Checks only that a SOCKS inbound exists, while Xray validates the whole config.
        socksInbound(config)
        envelope(true)
    }.getOrElse { envelope(false, error = it.message ?: it.toString()) }

    @JvmStatic
    fun registerDialerController(controller: DialerController) {
        // The controller is kept, but protectFd is never called, so upstream sockets are not
        // protected as the core would do.
        dialer = controller
    }

    @JvmStatic
    fun registerListenerController(controller: DialerController) {
        listener = controller
    }

    private fun stopServer() {
        server?.close()
        server = null
        synchronized(connections) { connections.forEach { runCatching { it.close() } }; connections.clear() }
    }

    private fun acceptLoop(socket: ServerSocket) {
        while (!socket.isClosed) {
            val client = runCatching { socket.accept() }.getOrNull() ?: break
            connections += client
            thread(isDaemon = true, name = "xray-socks-conn") {
                runCatching { serve(client) }
                runCatching { client.close() }
                connections -= client
            }
        }
    }

    /** One SOCKS5 session without authentication: CONNECT to the target, then relay both ways. */
    private fun serve(client: Socket) {
        val input = client.getInputStream()
        val output = client.getOutputStream()
        require(input.read() == 5) { "not SOCKS5" }
        val methods = input.readN(input.read())
        if (0 !in methods.map { it.toInt() }) {
            output.write(byteArrayOf(5, 0xFF.toByte()))
            return
        }
        output.write(byteArrayOf(5, 0))
        val header = input.readN(4)
        require(header[0].toInt() == 5 && header[1].toInt() == 1) { "only CONNECT" }
        val host = when (header[3].toInt()) {
            1 -> InetAddress.getByAddress(input.readN(4)).hostAddress
            3 -> String(input.readN(input.read()))
            4 -> InetAddress.getByAddress(input.readN(16)).hostAddress
            else -> throw IllegalArgumentException("bad address type")
        }
        val port = (input.read() shl 8) or input.read()
        // Dials the target directly, with a ten-second timeout, instead of going through an
        // outbound.
        val upstream = runCatching { Socket().apply { connect(InetSocketAddress(host, port), 10_000) } }.getOrNull()
        if (upstream == null) {
            output.write(byteArrayOf(5, 4, 0, 1, 0, 0, 0, 0, 0, 0))
            return
        }
        connections += upstream
        val bound = upstream.localAddress.address
        val reply = byteArrayOf(5, 0, 0, if (bound.size == 4) 1 else 4) + bound +
            byteArrayOf((upstream.localPort shr 8).toByte(), upstream.localPort.toByte())
        output.write(reply)
        output.flush()
        val back = thread(isDaemon = true) { copy(upstream.getInputStream(), output); runCatching { client.shutdownOutput() } }
        copy(input, upstream.getOutputStream())
        runCatching { upstream.shutdownOutput() }
        back.join()
        upstream.close()
        connections -= upstream
    }

    private fun InputStream.readN(count: Int): ByteArray {
        val bytes = ByteArray(count)
        var read = 0
        while (read < count) {
            val n = read(bytes, read, count - read)
            require(n >= 0) { "stream closed" }
            read += n
        }
        return bytes
    }

    private fun copy(from: InputStream, to: OutputStream) {
        runCatching {
            val buffer = ByteArray(8192)
            while (true) {
                val n = from.read(buffer)
                if (n < 0) break
                to.write(buffer, 0, n)
                to.flush()
            }
        }
    }
}
