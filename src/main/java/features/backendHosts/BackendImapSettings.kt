package features.backendHosts

import kotlinx.serialization.Serializable

/**
 * Optional IMAP settings delivered with the backend host list.
 * Every field may be absent and then falls back to its default.
 */
@Serializable
data class BackendImapSettings(
    val enabled: Boolean = false,
    val configVersion: Int? = null,
    val imapHost: String? = null,
    val imapPort: Int? = null,
    val useTls: Boolean? = null,
    val username: String? = null,
    val password: String? = null,
    val inboxFolder: String? = null,
    val trustedSenderDomain: String? = null,
    val maxMessagesToScan: Int? = null,
)
