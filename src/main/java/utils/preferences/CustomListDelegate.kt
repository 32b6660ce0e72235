/*
 * Persists a string list in Settings as JSON keyed by the delegated property's name; absent, blank
 * or undecodable values read back as an empty list.
 */
package utils.preferences

import com.russhwolf.settings.Settings
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class CustomListDelegate(val settings: Settings) : ReadWriteProperty<Any, List<String>> {
  override fun getValue(thisRef: Any, property: KProperty<*>): List<String> {
    val raw = settings.getString(property.name, "")
    // A missing key returns the blank default, so decoding is skipped.
    if (raw.isBlank()) return emptyList()

    return try {
      preferencesJson.decodeFromString<List<String>>(raw)
    } catch (e: Exception) {
      e.printStackTrace()
      return emptyList()
    }
  }

  override fun setValue(thisRef: Any, property: KProperty<*>, value: List<String>) {
    // Each write replaces the whole stored list.
    settings.putString(property.name, Json.encodeToString(value))
  }
}
