package utils.preferences

import com.russhwolf.settings.Settings
import features.subscriptionFeature.responses.Server
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

/**
 * Stores a Server as JSON keyed by the delegated property's name. Renaming the property points it
 * at a different key.
 */
@OptIn(InternalSerializationApi::class)
class ServerPreference2(
    val settings: Settings,
) : ReadWriteProperty<Any, Server?> {
    override fun getValue(thisRef: Any, property: KProperty<*>): Server? {
        val value = settings.getString(property.name, "")
        // A blank string stands for null, including a key never written.
        if (value.isBlank()) return null
        return preferencesJson.decodeFromString(Server::class.serializer(), value)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Server?) {
        if (value != null) {
            val json = Json.encodeToString(Server::class.serializer(), value)
            settings.putString(property.name, json)
        } else {
            settings.putString(property.name, "")
        }
    }
}
