package core.constants

import core.isDebug

/** Built-in backend hosts and IMAP defaults. */
object BackendHostsDefaults {
    /** Sender domain trusted for OTP mail. */
    const val TRUSTED_IMAP_SENDER_DOMAIN = "provider.example"

    /**
     * Standard port for IMAP over implicit TLS.
     */
    const val DEFAULT_IMAP_PORT = 993

    /**
     * Default scan count; keep it at or below MAX_IMAP_SCAN_SERVER_CAP.
     */
    const val DEFAULT_IMAP_MAX_SCAN = 40

    /** Upper bound for the IMAP scan count. */
    const val MAX_IMAP_SCAN_SERVER_CAP = 200

    /** Backend base URL used in debug builds. */
    const val EMBEDDED_DEBUG_BASE_URL = "https://testserver.example"

    /** Built-in production backend base URLs; the first one is the initial default. */
    val EMBEDDED_PROD_BASE_URLS: List<String> =
        listOf(
            "https://serverback1.provider.example",
            "https://serverback3.us.provider.example",
            "https://serverback.bern.provider.example",
            "https://serverback2.provider.example",
        )

    /**
     * Returns the list itself in its declared order, first entry first.
     */
    fun embeddedProdChain(): List<String> = EMBEDDED_PROD_BASE_URLS

    fun embeddedDebugHost(): String = EMBEDDED_DEBUG_BASE_URL

    /**
     * first() throws if the list is ever left empty.
     */
    fun initialDefaultBaseUrl(): String = EMBEDDED_PROD_BASE_URLS.first()

    /**
     * Placeholder base URL for Ktor requests: the debug host in debug builds, otherwise the first
     * [EMBEDDED_PROD_BASE_URLS] entry.
     */
    fun ktorDefaultRequestPlaceholderUrl(): String =
        if (isDebug()) embeddedDebugHost() else initialDefaultBaseUrl()

    fun defaultImapHost(): String = "imap.yandex.com"
}
