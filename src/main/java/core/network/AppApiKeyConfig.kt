package core.network

/**
 * The app's own API key, sent under [headerName] on /api/v2/ requests; an empty [token] sends none.
 */
data class AppApiKeyConfig(
    val headerName: String,
    val token: String,
)
