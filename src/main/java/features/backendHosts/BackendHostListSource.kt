package features.backendHosts

enum class BackendHostListSource(val wireValue: String) {
    EMBEDDED("embedded"),
    API("api"),
    IMAP("imap"),
    UNKNOWN("unknown"),
    ;

    companion object {
        fun fromWire(raw: String): BackendHostListSource {
            val normalized = raw.trim().lowercase()
            // Ignores case and surrounding whitespace; any unmatched value, including blank, maps
            // to UNKNOWN.
            return entries.find { it.wireValue == normalized } ?: UNKNOWN
        }
    }
}
