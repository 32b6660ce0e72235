/*
 * Drives one-time-code verification after an email is sent. Text edits flow into checkCode, which
 * calls the OTP feature once the code has CODE_LENGTH characters and either hands off through
 * onEverythingOK or flashes an error badge. A countdown started on create keeps the resend button
 * disabled until it ends, and a successful resend replaces the session and restarts the countdown.
 * All work runs in viewModelScope, which is tied to the lifecycle and cancelled on destroy.
 */
package presentation.modules.auth.verifyCode

import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.LifecycleOwner
import com.arkivanov.essenty.lifecycle.doOnCreate
import com.arkivanov.essenty.lifecycle.doOnDestroy
import com.arkivanov.essenty.lifecycle.doOnResume
import core.Injector
import core.UuidGenerator
import core.managers.analyticManager.AnalyticKeys
import core.managers.analyticManager.IAnalyticsManager
import features.otpFeature.IOTPFeature
import features.subscriptionFeature.ISubscriptionFeature
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import presentation.views.BadgeState

/**
 * Start value of the countdown in seconds; the loop covers LIMIT down to 0 inclusive, so 61 ticks.
 */
private val LIMIT = 60

private const val ANIMATION_DURATION = 300L
private const val TIMER_DELAY = 1000L

const val CODE_LENGTH = 4

internal class VerifyCodeViewModel(
    override val lifecycle: Lifecycle,
    private val onNeedToSubscribe: () -> Unit,
    private val onEverythingOK: () -> Unit,
    private var session: String,
    private val email: String,
    private val otpFeature: IOTPFeature = Injector.core.get(),
    private val subscriptionFeature: ISubscriptionFeature = Injector.core.get(),
    private val analyticManager: IAnalyticsManager = Injector.core.get(),
    private val generator: UuidGenerator = Injector.core.get(),
) : IVerifyCodeViewModel, LifecycleOwner {

    /**
     * SupervisorJob keeps one failed request from cancelling the timer or other running
     * coroutines.
     */
    private val viewModelScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override val codeLength = CODE_LENGTH
    private val _textFieldText = MutableValue("")
    override val textFieldText: Value<String> = _textFieldText

    private val _timerValue = MutableValue("")
    override val timerValue: Value<String> = _timerValue

    private val _badgeState = MutableValue(BadgeState.NONE)
    override val badgeState: Value<BadgeState> = _badgeState

    private val _sendAgainButtonState = MutableValue(false)
    override val sendAgainButtonState: Value<Boolean> = _sendAgainButtonState

    /**
     * Each edit is stored first so the view shows it, then checked; only an edit reaching exactly
     * CODE_LENGTH characters triggers a request.
     */
    override fun updateTextFieldText(newValue: String) {
        _textFieldText.value = newValue
        checkCode(newValue)
    }

    override fun sendCodeAgain() {
        // Ignored while the countdown is running, so taps before it ends send nothing.
        if (_sendAgainButtonState.value) {
            _badgeState.value = BadgeState.LOADING
            viewModelScope.launch {
                otpFeature.sendEmail(email, generator.generateUuid()).apply {
                    onSuccess {
                        // Later checkCode calls use this new session, so codes from the earlier
                        // email are checked against the replaced session.
                        session = it
                        _badgeState.value = BadgeState.SUCCESS
                        delay(300)
                        _badgeState.value = BadgeState.NONE
                        _textFieldText.value = ""
                        _sendAgainButtonState.value = false
                        // The button was disabled just above, and the new countdown enables it
                        // again when it finishes.
                        startTimer()
                        analyticManager.log(AnalyticKeys.CodeSentAgain)
                    }
                    // On failure the button stays enabled and no timer restarts, so the user can
                    // tap again at once.
                    onFailure {
                        _textFieldText.value = ""
                        _badgeState.value = BadgeState.ERROR
                        delay(300)
                        _badgeState.value = BadgeState.NONE
                    }
                }
            }
        }
    }

    /**
     * Flashes the error badge for 300 ms and then clears it, without touching the entered text.
     */
    override fun showError() {
        viewModelScope.launch {
            _badgeState.value = BadgeState.ERROR
            delay(300)
            _badgeState.value = BadgeState.NONE
        }
    }

    init {
        lifecycle.doOnCreate { startTimer() }
        // Registered with isOneTime false, so the screen-open event is logged on every resume, not
        // just the first.
        lifecycle.doOnResume(isOneTime = false) { viewModelScope.launch { analyticManager.log(
            AnalyticKeys.OpenCodeVerificationScreen) } }
        // If the lifecycle is already destroyed, a destroy callback would never fire, so the scope
        // is cancelled right away.
        if (lifecycle.state == Lifecycle.State.DESTROYED) {
            viewModelScope.cancel()
        } else {
            lifecycle.doOnDestroy { viewModelScope.cancel() }
        }
    }

    private fun checkCode(code: String) {
        // With CODE_LENGTH 4, "123" is ignored and "1234" is sent; re-entering four characters
        // sends another request.
        if (code.length == CODE_LENGTH) {
            _badgeState.value = BadgeState.LOADING
            viewModelScope.launch {
                otpFeature.checkCode(code, session).apply {
                    onSuccess {
                        // A true result leaves the badge at LOADING and navigates on; a false one
                        // flashes the error and clears the text for a new attempt.
                        if (it) {
                            analyticManager.log(AnalyticKeys.SignedUp)
                            onEverythingOK()
                        } else {
                            _badgeState.value = BadgeState.ERROR
                            delay(300)
                            _badgeState.value = BadgeState.NONE
                            _textFieldText.value = ""
                            analyticManager.log(AnalyticKeys.WroteNotCorrectOTP)
                        }
                    }
                    // On a failed request the entered code is kept, so the user can see it; the
                    // error is logged separately from a wrong code.
                    onFailure {
                        _badgeState.value = BadgeState.ERROR
                        delay(300)
                        _badgeState.value = BadgeState.NONE
                        analyticManager.log(AnalyticKeys.VerificationOTPError)
                    }
                }
            }
        }
    }

    /**
     * Pads to two digits, e.g. 5 becomes "00:05".
     */
    private fun formatTime(seconds: Int): String {
        return "00:" + seconds.toString().padStart(2, '0')
    }

    // Counts down once per second, then allows requesting a new code.
    private fun startTimer() {
        viewModelScope.launch {
            for(i in LIMIT downTo 0) {
                _timerValue.value = formatTime(i)
                delay(1000)
            }
            _sendAgainButtonState.value = true
        }
    }
}
