/*
 * Drives the email step of authentication. Each text edit is validated as an email, and the result
 * enables or disables sending. Submitting requests a one-time code for the typed email. On success
 * it saves the email, hands the code and email to showCodeVerification, and resets the screen.
 * State is exposed as Decompose Values, and the coroutine scope follows the lifecycle: it logs
 * analytics on each resume and is cancelled on destroy.
 */
package presentation.modules.auth.enterEmail

import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.LifecycleOwner
import com.arkivanov.essenty.lifecycle.doOnDestroy
import com.arkivanov.essenty.lifecycle.doOnResume
import core.Injector
import core.UuidGenerator
import core.managers.analyticManager.AnalyticKeys
import core.managers.analyticManager.IAnalyticsManager
import features.otpFeature.IOTPFeature
import features.validator.IValidatorFeature
import features.validator.ValidationResult
import features.validator.ValidationType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import presentation.views.BadgeState
import utils.platformDebugLog
import utils.preferences.SharedManager

/**
 * 500 ms, how long the error badge shows before it resets.
 */
private const val ANIMATION_DURATION = 500L

class EnterEmailViewModel(
    override val lifecycle: Lifecycle,
    private val showCodeVerification: (String, String) -> Unit,
    private val showDialog: () -> Unit,
) : IEnterEmailViewModel, LifecycleOwner {
    
    /**
     * The Main dispatcher keeps the Value updates on the main thread. SupervisorJob stops one
     * failed launch from cancelling the others. The scope is cancelled in the destroy callback
     * registered in init.
     */
    val viewModelScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    
    /**
     * Each dependency is resolved from Injector.core on first access. LazyThreadSafetyMode.NONE
     * adds no locking, so each one should first be read from a single thread.
     */
    private val validator: IValidatorFeature by lazy(LazyThreadSafetyMode.NONE) {
        Injector.core.get<IValidatorFeature>()
    }
    private val otpFeature: IOTPFeature by lazy(LazyThreadSafetyMode.NONE) {
        Injector.core.get<IOTPFeature>()
    }
    internal val analyticManager: IAnalyticsManager by lazy(LazyThreadSafetyMode.NONE) {
        Injector.core.get<IAnalyticsManager>()
    }
    private val sharedManager: SharedManager by lazy(LazyThreadSafetyMode.NONE) {
        Injector.core.get<SharedManager>()
    }
    private val generator: UuidGenerator by lazy(LazyThreadSafetyMode.NONE) {
        Injector.core.get<UuidGenerator>()
    }
    
    /**
     * Holds the current field text, which is also the email that onSubmitButtonTapped sends and
     * stores.
     */
    private val _textFieldText = MutableValue("")
    override val textFieldText: Value<String> = _textFieldText
    
    /**
     * True only while the latest text passed Email validation. onSubmitButtonTapped reads it as
     * its guard, so it doubles as the validity flag.
     */
    private val _sendButtonState = MutableValue(false)
    override val sendButtonState: Value<Boolean> = _sendButtonState

    private val _loaderState = MutableValue<BadgeState>(BadgeState.NONE)
    override val badgeState: Value<BadgeState> = _loaderState
    
    init {
        platformDebugLog("[Auth] EnterEmailViewModel init")

        // This runs on every resume, not just the first, so returning to the screen logs
        // OpenSignUpScreen again.
        lifecycle.doOnResume {
            platformDebugLog("[Auth] EnterEmailViewModel onResume")
            viewModelScope.launch {
                analyticManager.log(AnalyticKeys.OpenSignUpScreen)
            }
        }
        lifecycle.doOnDestroy {
            viewModelScope.cancel()
        }
    }
    
    override fun onTextChange(newText: String) {
        platformDebugLog("[Auth] EnterEmailViewModel onTextChange len=${newText.length}")
        _textFieldText.value = newText
        
        // The whole text is revalidated on each change, so the flag always reflects the latest
        // input rather than earlier keystrokes.
        when(validator.validate(newText, ValidationType.Email)) {
            is ValidationResult.Success -> {
                _sendButtonState.value = true
            }
            is ValidationResult.Error -> {
                _sendButtonState.value = false
            }
        }
    }
    
    override fun onSubmitButtonTapped() {
        viewModelScope.launch {
            // With invalid input no request is made; the dialog callback runs instead.
            if (!_sendButtonState.value) {
                showDialog()
                return@launch
            }

            _loaderState.value = BadgeState.LOADING
            
            // The email is read from the field at send time, and every attempt gets a freshly
            // generated UUID.
            val otpCode = otpFeature.sendEmail(
                email = _textFieldText.value,
                uuid = generator.generateUuid()
            )
            
            if (otpCode.isSuccess) {
                // isSuccess was just checked, so getOrThrow returns the code instead of throwing.
                val code = otpCode.getOrThrow()
                sharedManager.userEmail = _textFieldText.value
                // This must run before the field is cleared on the next line; otherwise the
                // callback would receive an empty email.
                showCodeVerification(code, _textFieldText.value)
                _textFieldText.value = ""
                _sendButtonState.value = false
                _loaderState.value = BadgeState.NONE
            }

            // On failure the ERROR badge shows for ANIMATION_DURATION, then returns to NONE. The
            // typed text is kept, so the user can resubmit.
            if (otpCode.isFailure) {
                _loaderState.value = BadgeState.ERROR
                delay(ANIMATION_DURATION)
                _loaderState.value = BadgeState.NONE
            }
        }
    }
    
    /**
     * Only the text is reset here; sendButtonState keeps whatever value the last validation set.
     */
    override fun clearTextFieldText() {
        _textFieldText.value = ""
    }
}
