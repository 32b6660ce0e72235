/*
 * Checks whether a SOCKS5 proxy can carry traffic by speaking the SOCKS5 handshake by hand and
 * then sending a plain HTTP/1.1 GET that must come back with status 204. run normalizes the host
 * once and calls tryOnce for each entry of TARGETS in order, stopping at the first success.
 * tryOnce opens a fresh socket per attempt and uses readExact, skipExact and readHttpStatusLine to
 * parse the replies. Any exception inside tryOnce, including timeouts and the EOFException the
 * helpers throw, becomes a false result.
 */
package com.brivoFen.gagarin.service

import android.util.Log
import java.io.EOFException
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Lightweight HTTP GET through an Xray SOCKS5 proxy, used to check that the proxy
 * can actually carry traffic.
 */
object XraySocksPreflight {

    private const val TAG = "XraySocksPreflight"
    /**
     * The connect timeout bounds TCP setup only; the read timeout is set after connecting and
     * applies to every later read, so a proxy that stalls fails that attempt.
     */
    private const val CONNECT_TIMEOUT_MS = 12_000
    private const val READ_TIMEOUT_MS = 15_000

    /** Tried in order; the first success wins. */
    private val TARGETS: List<Triple<String, Int, String>> = listOf(
        Triple("connectivitycheck.gstatic.com", 80, "/generate_204"),
        Triple("www.google.com", 80, "/generate_204"),
    )

    /**
     * Returns true as soon as one target answers 204, and false only after every target has
     * failed.
     */
    fun run(socksHost: String, socksPort: Int): Boolean {
        val host = normalizeSocksHost(socksHost)
        for ((targetHost, targetPort, path) in TARGETS) {
            val ok = tryOnce(host, socksPort, targetHost, targetPort, path)
            if (ok) {
                Log.i(TAG, "SOCKS preflight OK via $targetHost:$targetPort$path (socks=$host:$socksPort)")
                return true
            }
            Log.w(TAG, "SOCKS preflight attempt failed: $targetHost:$targetPort$path")
        }
        Log.e(TAG, "SOCKS preflight failed for all targets (socks=$host:$socksPort)")
        return false
    }

    private fun normalizeSocksHost(host: String): String {
        val h = host.trim()
        return when (h) {
            "[::1]", "::1" -> "::1"
            else -> h
        }
    }

    private fun tryOnce(
        socksHost: String,
        socksPort: Int,
        targetHost: String,
        targetPort: Int,
        path: String
    ): Boolean {
        try {
            Socket().use { socket ->
                socket.tcpNoDelay = true
                socket.connect(InetSocketAddress(socksHost, socksPort), CONNECT_TIMEOUT_MS)
                socket.soTimeout = READ_TIMEOUT_MS
                val os = socket.getOutputStream()
                val ins = socket.getInputStream()

                // SOCKS5 greeting: no authentication
                os.write(byteArrayOf(0x05, 0x01, 0x00))
                os.flush()
                // The proxy must reply with version 5 and method 0 (no authentication); any other
                // method, such as 0xFF, ends the attempt.
                val greet = readExact(ins, 2)
                if (greet[0].toInt() != 0x05 || greet[1].toInt() != 0x00) {
                    return false
                }

                // CONNECT by domain name (ATYP=3)
                val hostBytes = targetHost.toByteArray(Charsets.UTF_8)
                // The name length must fit in the single length byte.
                if (hostBytes.size > 255) return false
                val req = ByteArray(7 + hostBytes.size)
                req[0] = 0x05
                req[1] = 0x01
                req[2] = 0x00
                req[3] = 0x03
                req[4] = hostBytes.size.toByte()
                hostBytes.copyInto(req, 5, 0, hostBytes.size)
                req[5 + hostBytes.size] = ((targetPort shr 8) and 0xff).toByte()
                req[5 + hostBytes.size + 1] = (targetPort and 0xff).toByte()
                os.write(req)
                os.flush()

                // The reply header is VER, REP, RSV, ATYP, and REP must be 0 for success.
                val connReplyHead = readExact(ins, 4)
                if (connReplyHead[0].toInt() != 0x05 || connReplyHead[1].toInt() != 0x00) {
                    return false
                }
                // The bound address is read and discarded: 4+2 bytes for IPv4, a length byte plus
                // name plus 2 for a domain, and 16+2 for IPv6.
                val atyp = connReplyHead[3].toInt() and 0xff
                when (atyp) {
                    0x01 -> skipExact(ins, 6) // IPv4 + port
                    0x03 -> {
                        val len = ins.read()
                        if (len < 0) return false
                        skipExact(ins, len + 2)
                    }
                    0x04 -> skipExact(ins, 18) // IPv6 + port
                    else -> return false
                }

                val httpReq = buildString {
                    append("GET ")
                    append(path)
                    append(" HTTP/1.1\r\n")
                    append("Host: ")
                    append(targetHost)
                    append("\r\n")
                    append("Connection: close\r\n\r\n")
                }.toByteArray(Charsets.UTF_8)
                os.write(httpReq)
                os.flush()

                // Null means the stream ended, or no CRLF arrived within the length cap.
                val statusLine = readHttpStatusLine(ins) ?: return false
                // ISO-8859-1 maps each byte to one char, and trim removes the CRLF.
                val line = statusLine.toString(Charsets.ISO_8859_1).trim()
                Log.d(TAG, "HTTP status line: $line")

                // A 204 status means the HTTP request made it through the proxy
                if (line.startsWith("HTTP/1.")) {
                    // "HTTP/1.1 204 No Content" passes, while "HTTP/1.1 200 OK" does not.
                    return line.contains(" 204")
                }
                return false
            }
        } catch (e: Throwable) {
            Log.w(TAG, "tryOnce exception: ${e.message}")
            return false
        }
    }

    /**
     * Reads one byte at a time so nothing past the CRLF is consumed. The result includes the CRLF,
     * and a line with no CRLF by its 4097th byte yields null.
     */
    private fun readHttpStatusLine(input: java.io.InputStream): ByteArray? {
        val buf = ArrayList<Byte>(128)
        var prev = -1
        while (true) {
            val b = input.read()
            if (b < 0) return null
            buf.add(b.toByte())
            if (prev == '\r'.code && b == '\n'.code) {
                return buf.toByteArray()
            }
            prev = b
            if (buf.size > 4096) return null
        }
    }

    /**
     * Loops because a single read may return fewer bytes than asked, and throws EOFException if
     * the stream ends before n bytes arrive.
     */
    private fun readExact(input: java.io.InputStream, n: Int): ByteArray {
        val out = ByteArray(n)
        var off = 0
        while (off < n) {
            val r = input.read(out, off, n - off)
            if (r < 0) throw EOFException()
            off += r
        }
        return out
    }

    /**
     * Discards n bytes in chunks of at most 512, and throws EOFException on early end; n = 0 reads
     * nothing.
     */
    private fun skipExact(input: java.io.InputStream, n: Int) {
        var rem = n
        val tmp = ByteArray(512)
        while (rem > 0) {
            val r = input.read(tmp, 0, minOf(tmp.size, rem))
            if (r < 0) throw EOFException()
            rem -= r
        }
    }
}
