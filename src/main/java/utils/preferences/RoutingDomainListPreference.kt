/*
 * Persists a list of RoutingDomain as one JSON array string in Settings, under the delegated
 * property's name, and reads it back as a list that is never null.
 */
package utils.preferences

import com.russhwolf.settings.Settings
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

@OptIn(InternalSerializationApi::class)
class RoutingDomainListPreference(
    private val settings: Settings,
) : ReadWriteProperty<Any, List<RoutingDomain>> {
    override fun getValue(thisRef: Any, property: KProperty<*>): List<RoutingDomain> {
        // Missing, blank or undecodable text all fall back to an empty list, and decode errors are
        // printed rather than rethrown.
        return settings.getString(property.name, "").takeIf { it.isNotBlank() }?.let {
            try {
                preferencesJson.decodeFromString<List<RoutingDomain>>(it)
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }
        } ?: emptyList()
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: List<RoutingDomain>) {
        // An empty list is written as "[]", which is not blank, so it decodes back to an empty
        // list.
        settings.putString(
            property.name,
            Json.encodeToString(ListSerializer(RoutingDomain::class.serializer()), value)
        )
    }
}
