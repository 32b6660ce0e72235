package utils.preferences

import com.russhwolf.settings.Settings
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

/**
 * Persists VpnCacheQualityByServerId as JSON under the property's name. A malformed stored string
 * is not caught here, so the decoding exception reaches whoever reads the property.
 */
@OptIn(InternalSerializationApi::class)
class VpnCacheQualityByServerIdPreference2(
    val settings: Settings,
) : ReadWriteProperty<Any, VpnCacheQualityByServerId?> {
    override fun getValue(thisRef: Any, property: KProperty<*>): VpnCacheQualityByServerId? {
        val value = settings.getString(property.name, "")
        if (value.isBlank()) return null
        return preferencesJson.decodeFromString(VpnCacheQualityByServerId::class.serializer(), value)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: VpnCacheQualityByServerId?) {
        if (value != null) {
            settings.putString(property.name, Json.encodeToString(VpnCacheQualityByServerId::class.serializer(), value))
        } else {
            // Clearing writes "" rather than removing the key.
            settings.putString(property.name, "")
        }
    }
}
