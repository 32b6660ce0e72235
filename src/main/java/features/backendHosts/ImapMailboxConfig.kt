package features.backendHosts

/**
 * Where the signed host list mail is read: the mailbox, its credentials, the trusted sender's
 * domain and how many of the newest messages are scanned.
 */
data class ImapMailboxConfig(
    val imapUser: String,
    val imapPass: String,
    val imapHost: String,
    val port: Int,
    val useSsl: Boolean,
    val inboxMailbox: String,
    val trustedSubscriptionSenderDomain: String,
    val continuousInboxMaxMessagesToScan: Int,
)
