/*
 * Picks the screen to show after the splash. On construction it applies stored backend host
 * settings, logs app start and schedules a host refresh at the first onCreate, and cancels its
 * coroutine scope when the lifecycle is destroyed. It then makes sure a device uuid is stored and
 * calls one of the first-launch, auth or OK callbacks, based on the first-launch flag and the auth
 * check.
 */
package presentation.modules.splash

import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.LifecycleOwner

import core.Injector
import core.UuidGenerator
import core.managers.analyticManager.AnalyticKeys
import core.managers.analyticManager.IAnalyticsManager

import features.authFeature.IAuthFeature
import features.backendHosts.BackendHostsCoordinator
import features.firstLaunchCheckerFeature.IFirstLaunchCheckerFeature

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import utils.preferences.SharedManager

class SplashViewModel(
    override val lifecycle: Lifecycle,
    private val onFirstLaunch: () -> Unit,
    private val onShouldAuth: () -> Unit,
    private val onNeedSubscribe: () -> Unit,
    private val onEverythingOK: () -> Unit,
    private val checkAuthFeature: IAuthFeature = Injector.core.get(),
    private val firstTimeLaunchCheckerFeature: IFirstLaunchCheckerFeature = Injector.core.get(),
    private val analyticManager: IAnalyticsManager = Injector.core.get(),
    private val sharedManager: SharedManager = Injector.core.get(),
    private val generator: UuidGenerator = Injector.core.get()
): ISplashViewModel, LifecycleOwner {

    /**
     * SupervisorJob stops one failing child coroutine from cancelling its siblings, and the Main
     * dispatcher runs the navigation callbacks on the main thread.
     */
    private val viewModelScope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    init {
        // runCatching swallows any failure, including a failed lookup, so the splash still goes
        // on.
        runCatching {
            Injector.core.get<BackendHostsCoordinator>()
                .applyPersistedConfigurationAtStartup()
        }
        lifecycle.subscribe(
            object : Lifecycle.Callbacks {
                override fun onCreate() {
                    // Unsubscribing first makes the logging and scheduling run only on the first
                    // onCreate.
                    lifecycle.unsubscribe(this)
                    viewModelScope.launch {
                        analyticManager.log(AnalyticKeys.TurnedOnApp)
                    }
                    runCatching {
                        Injector.core.get<BackendHostsCoordinator>()
                            .scheduleBackgroundRefreshFromApiIfJwtPresent()
                    }
                }
            }
        )
        // A destroyed lifecycle will send no further onDestroy, so the scope is cancelled right
        // away.
        if (lifecycle.state == Lifecycle.State.DESTROYED) {
            viewModelScope.cancel()
        } else {
            lifecycle.subscribe(
                object : Lifecycle.Callbacks {
                    override fun onDestroy() {
                        viewModelScope.cancel()
                    }
                }
            )
        }
        launch()
    }

    private fun launch() {
        viewModelScope.launch {
            // An empty uuid means none is stored yet, so one is generated once and then reused.
            if (sharedManager.uuid.isEmpty()) {
                sharedManager.uuid = generator.generateUuid()
            }
            // The flag is set before the auth check, so the next start takes the normal path even
            // if this one goes to onFirstLaunch.
            if (firstTimeLaunchCheckerFeature.isFirstLaunch()) {
                firstTimeLaunchCheckerFeature.setAlreadyLaunched()
                if (!checkAuthFeature.check()) {
                    onFirstLaunch()
                    return@launch
                }
            }

            if (!checkAuthFeature.check()) {
                onShouldAuth()
                return@launch
            }

            onEverythingOK()
        }
    }
}
