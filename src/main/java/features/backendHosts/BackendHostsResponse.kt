/*
 * Decoded host lists for prod and debug, with optional IMAP settings.
 */
package features.backendHosts

import kotlinx.serialization.Serializable

/**
 * Omitted fields decode to empty lists or null.
 */
@Serializable
data class BackendHostsResponse(
    val prod: List<String> = emptyList(),
    val debug: List<String> = emptyList(),
    val imap: BackendImapSettings? = null,
)
