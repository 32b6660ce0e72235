/*
 * Runs on the IO dispatcher and returns every failure as a failed Result. It resolves the stored
 * IMAP settings over the local defaults, connects, scans the newest messages from newest to
 * oldest, and returns the first host list parsed from a trusted sender's text. The folder and the
 * store are always closed once they have been opened.
 */
package features.backendHosts

import core.constants.BackendHostsDefaults
import jakarta.mail.Folder
import jakarta.mail.Message
import jakarta.mail.Multipart
import jakarta.mail.Part
import jakarta.mail.Session
import jakarta.mail.internet.InternetAddress
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import utils.preferences.SharedManager

/**
 * Reads the host list from the newest mail of the trusted sender in the IMAP mailbox that the
 * server's imap block (or the local defaults) names.
 */
class ImapMailHostFetcher(private val sharedManager: SharedManager) : ImapHostFetchPort {

    override suspend fun fetchLatestSignedHostList(): Result<BackendHostsResponse> = withContext(Dispatchers.IO) {
        runCatching {
            val config = sharedManager.resolveEffectiveImapConfig(localDefaults())
            // Blank credentials fail here, inside runCatching, before any connection is made.
            require(config.imapUser.isNotBlank() && config.imapPass.isNotBlank()) { "no IMAP credentials" }
            // useSsl chooses the store protocol: imaps for TLS from the start, imap for a plain
            // connection.
            val protocol = if (config.useSsl) "imaps" else "imap"
            val store = Session.getInstance(Properties()).getStore(protocol)
            store.connect(config.imapHost, config.port, config.imapUser, config.imapPass)
            try {
                val folder = store.getFolder(config.inboxMailbox)
                folder.open(Folder.READ_ONLY)
                try {
                    val count = folder.messageCount
                    // Scans at most the last N messages. Count 120 with N 50 gives 120 down to 71;
                    // count 10 gives 10 down to 1; an empty folder gives an empty range and so the
                    // error below. The sequence is lazy, so fetching stops at the first message
                    // that parses.
                    val first = maxOf(1, count - config.continuousInboxMaxMessagesToScan + 1)
                    (count downTo first).asSequence()
                        .map { folder.getMessage(it) }
                        .filter { isFromTrustedSender(it, config.trustedSubscriptionSenderDomain) }
                        .mapNotNull { parseBackendHostsMailBody(textOf(it)) }
                        .firstOrNull() ?: error("no host list mail from ${config.trustedSubscriptionSenderDomain}")
                } finally {
                    // Passing false means no expunge happens on close.
                    folder.close(false)
                }
            } finally {
                store.close()
            }
        }
    }

    private fun localDefaults() = ImapMailboxConfig(
        imapUser = "",
        imapPass = "",
        imapHost = BackendHostsDefaults.defaultImapHost(),
        port = BackendHostsDefaults.DEFAULT_IMAP_PORT,
        useSsl = true,
        inboxMailbox = "INBOX",
        trustedSubscriptionSenderDomain = BackendHostsDefaults.TRUSTED_IMAP_SENDER_DOMAIN,
        continuousInboxMaxMessagesToScan = BackendHostsDefaults.DEFAULT_IMAP_MAX_SCAN,
    )

    private fun isFromTrustedSender(message: Message, domain: String): Boolean =
        message.from.orEmpty().any { address ->
            val host = (address as? InternetAddress)?.address?.substringAfterLast('@')?.lowercase() ?: return@any false
            host == domain.lowercase() || host.endsWith("." + domain.lowercase())
        }

    /**
     * Walks nested multiparts depth-first and joins the parts with newlines. Every String content
     * is kept, HTML included, and any other content adds an empty string.
     */
    private fun textOf(part: Part): String = when (val content = part.content) {
        is String -> content
        is Multipart -> (0 until content.count).joinToString("\n") { textOf(content.getBodyPart(it)) }
        else -> ""
    }
}
