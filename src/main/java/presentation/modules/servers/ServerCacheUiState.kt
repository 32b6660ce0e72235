package presentation.modules.servers

/** Состояние кэша и проверки доступности для строки в списке серверов. */
data class ServerCacheUiState(
    val hasCachedConfig: Boolean = false,
    val isProbing: Boolean = false,
    /** null — проверка ещё не завершалась */
    val reachable: Boolean? = null,
    /** Время отклика в мс */
    val latencyMs: Long? = null,
)
