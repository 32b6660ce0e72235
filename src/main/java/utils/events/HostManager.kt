/*
 * Holds the current host URL as observable state, which starts empty until installHost replaces
 * it.
 */
package utils.events

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class HostManager {

    private val _hostUrl = MutableStateFlow("")
    val hostUrl: StateFlow<String> = _hostUrl.asStateFlow()

    fun installHost(url: String) {
        _hostUrl.value = url
    }
}
