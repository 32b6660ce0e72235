package features.geoFeature

import io.github.aakira.napier.Napier
import presentation.modules.mainVPNButton.VpnState
import utils.events.KotlinBus
import utils.events.ShowRuRoutingAutoEnabledToast
import utils.extensions.currentTimeMillis
import utils.preferences.SharedManager

/**
 * Если сервер определил страну как Россия (ISO2 RU): добавить домены RU по умолчанию и, если роутинг выключен, включить его.
 *
 * - При последней стране не RU: повторная проверка не чаще чем раз в [MIN_INTERVAL_WHEN_NOT_RU_MS].
 * - При последней стране RU: повторная проверка не чаще чем раз в [MIN_INTERVAL_WHEN_LAST_WAS_RU_MS].
 */
class RoutingGeoAutoEnable(
    private val clientGeoRepository: ClientGeoRepository,
    private val sharedManager: SharedManager,
) {
    companion object {
        private const val TAG = "RoutingGeoAuto"
        private const val RUSSIA = "RU"

        /** Если последняя сохранённая страна — не RU (или ещё нет success с RU). */
        private const val MIN_INTERVAL_WHEN_NOT_RU_MS = 30L * 60 * 1000

        /** Если последний ответ был RU — реже дёргать client/geo. */
        private const val MIN_INTERVAL_WHEN_LAST_WAS_RU_MS = 12L * 60 * 60 * 1000
    }

    /** Сбросить debounce, чтобы следующий запрос гео сработал сразу. */
    fun invalidateClientGeoThrottle() {
        // Zero means "never checked", which the throttle test treats as no throttle, so the next
        // call fetches at once.
        sharedManager.lastClientGeoCheckedAtMs = 0L
    }

    suspend fun onAppForegroundOrResume(vpnState: VpnState?) {
        if (vpnState == VpnState.ACTIVE || vpnState == VpnState.LOADING) return
        if (sharedManager.routingAutoRussiaDisabledByUser) return
        if (sharedManager.token.isBlank()) return

        val now = currentTimeMillis
        // The interval depends on the previously stored country: RU gives 12 h (43,200,000 ms),
        // anything else 30 min (1,800,000 ms).
        val minInterval = minIntervalMs()
        if (sharedManager.lastClientGeoCheckedAtMs > 0L &&
            now - sharedManager.lastClientGeoCheckedAtMs < minInterval
        ) {
            Napier.d(
                "client/geo skipped (throttle ${now - sharedManager.lastClientGeoCheckedAtMs}ms < ${minInterval}ms)",
                tag = TAG,
            )
            return
        }

        // On failure the timestamp stays unchanged, so the next resume retries without waiting.
        clientGeoRepository.fetchCountryIso2()
            .onFailure { return }
            .onSuccess { raw ->
                sharedManager.lastClientGeoCheckedAtMs = now
                // The country is stored even when it is not RU, and null is stored as empty, so
                // the next interval falls back to 30 min.
                sharedManager.lastClientCountryIso2 = raw.orEmpty()
                if (raw.isNullOrBlank()) return@onSuccess
                if (!raw.equals(RUSSIA, ignoreCase = true)) return@onSuccess

                // Домены RU добавляются всегда; если роутинг уже включён — без повторного toast.
                sharedManager.ensureDefaultRuRoutingDomains()
                // The toast is published only when routing switches from off to on.
                if (sharedManager.routingEnabled) {
                    Napier.d("country=RU: routing already on, ensured default RU domains", tag = TAG)
                    return@onSuccess
                }

                sharedManager.routingEnabled = true
                Napier.d("country=RU: enabled routing + default RU domains", tag = TAG)
                KotlinBus.publish(ShowRuRoutingAutoEnabledToast)
            }
    }

    private fun minIntervalMs(): Long {
        val last = sharedManager.lastClientCountryIso2.trim()
        return if (last.equals(RUSSIA, ignoreCase = true)) {
            MIN_INTERVAL_WHEN_LAST_WAS_RU_MS
        } else {
            MIN_INTERVAL_WHEN_NOT_RU_MS
        }
    }
}
