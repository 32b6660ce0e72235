/*
 * Stores one optional ClientStats as a JSON string in Settings, acting as a property delegate
 * whose key is the delegated property's own name.
 */
package utils.preferences

import com.russhwolf.settings.Settings
import features.subscriptionFeature.responses.ClientStats
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

@OptIn(InternalSerializationApi::class)
class ClientStatsPreference(
    val settings: Settings,
) : ReadWriteProperty<Any, ClientStats?> {
    override fun getValue(thisRef: Any, property: KProperty<*>): ClientStats? {
        // A key that was never written returns the empty default, so an unset value and a cleared
        // value both read back as null.
        val value = settings.getString(property.name, "")
        if (value.isBlank()) return null
        return preferencesJson.decodeFromString(ClientStats::class.serializer(), value)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: ClientStats?) {
        if (value != null) {
            val json = Json.encodeToString(ClientStats::class.serializer(), value)
            settings.putString(property.name, json)
        } else {
            // An empty string stands for null, which the blank check in getValue turns back into
            // null.
            settings.putString(property.name, "")
        }
    }
}
