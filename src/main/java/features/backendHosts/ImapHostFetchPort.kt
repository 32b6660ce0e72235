package features.backendHosts

/** Fetches the latest signed backend host list over IMAP. */
interface ImapHostFetchPort {
    /**
     * Suspends; the Result holds either the parsed host list or its failure.
     */
    suspend fun fetchLatestSignedHostList(): Result<BackendHostsResponse>
}
