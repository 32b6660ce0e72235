/*
 * Bridges Decompose Values, coroutine flows and Compose state. A Value is read into Compose State
 * and kept current by a subscription tied to composition. Flows are collected on the main
 * dispatcher in the given scope and mirrored into a MutableValue.
 */
package utils.extensions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

@Composable
fun <T> Value<Optional<T>>.subscribeAsState(): State<T?> {
    // Keyed on this Value and seeded with its current content, so the first composition already
    // has data.
    val state = remember(this) { mutableStateOf(value.value) }

    DisposableEffect(this) {
        val cancellation = subscribe {
            state.value = it.value
        }
        // Unsubscribes when leaving composition or when the Value changes.
        onDispose { cancellation.cancel() }
    }

    return state
}

fun <T : Any> StateFlow<T>.asValue(
    scope: CoroutineScope
): Value<T> {
    val mutableValue = MutableValue(value)

    scope.launch(Dispatchers.Main) {
        filterNotNull().collect { mutableValue.value = it }
    }

    return mutableValue
}

fun <T> Flow<T>.asValue(
    scope: CoroutineScope
): Value<Optional<T>> {
    // Holds Optional(null) until the flow first emits.
    val mutableValue: MutableValue<Optional<T>> = MutableValue(Optional(null))

    scope.launch(Dispatchers.Main) {
        collect { mutableValue.value = Optional(it) }
    }

    return mutableValue
}
