/*
 * Provides property delegates over a Settings store. Each delegate pairs a read function with a
 * write function and applies them under the property's name as the key. The typed helpers bind
 * these functions to the Settings getters and putters, and the nullable variants remove the key
 * when null is assigned. custom and customList choose a dedicated preference class by the reified
 * type and cast it to the delegate type.
 */
package utils.preferences

import com.russhwolf.settings.Settings
import features.subscriptionFeature.responses.ClientStats
import features.subscriptionFeature.responses.Server
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.serialization.json.Json

/**
 * The Json every stored preference is read with; unknown keys are skipped, so values written by
 * an older or newer model still read.
 */
val preferencesJson: Json = Json { ignoreUnknownKeys = true }

/**
 * Delegates for SharedManager: each value is stored under its property's name.
 */
class SettingDelegate<T>(
    private val read: Settings.(String) -> T,
    private val write: Settings.(String, T) -> Unit,
    private val settings: Settings,
) : ReadWriteProperty<Any, T> {
    /**
     * The key is property.name, so renaming a delegated property changes its key, and the value
     * stored under the old name is no longer read.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): T = settings.read(property.name)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) = settings.write(property.name, value)
}

/**
 * An absent key reads as the default, and reading never writes the default back.
 */
fun Settings.boolean(default: Boolean = false) = SettingDelegate({ getBoolean(it, default) }, Settings::putBoolean, this)

fun Settings.string(default: String = "") = SettingDelegate({ getString(it, default) }, Settings::putString, this)

fun Settings.int(default: Int = 0) = SettingDelegate({ getInt(it, default) }, Settings::putInt, this)

fun Settings.long(default: Long = 0L) = SettingDelegate({ getLong(it, default) }, Settings::putLong, this)

/**
 * Assigning null removes the key, so a later read returns null from getBooleanOrNull rather than a
 * stored false.
 */
fun Settings.booleanNullable() = SettingDelegate<Boolean?>(
    { getBooleanOrNull(it) },
    { key, value -> if (value == null) remove(key) else putBoolean(key, value) },
    this,
)

fun Settings.stringNullable() = SettingDelegate<String?>(
    { getStringOrNull(it) },
    { key, value -> if (value == null) remove(key) else putString(key, value) },
    this,
)

/** A stored object, through the preference class written for its type. */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Any> Settings.custom(): ReadWriteProperty<Any, T?> = when (T::class) {
    // Matching is on the exact class, so a subtype of a listed class falls through to the error
    // branch. The unchecked cast relies on each branch's class being T.
    ClientStats::class -> ClientStatsPreference(this)
    Server::class -> ServerPreference(this)
    VpnCacheQualityByServerId::class -> VpnCacheQualityByServerIdPreference(this)
    else -> error("No preference for ${T::class}")
} as ReadWriteProperty<Any, T?>

/** A stored list, through the list preference class written for its element type. */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Any> Settings.customList(): ReadWriteProperty<Any, List<T>> = when (T::class) {
    Server::class -> ServerListPreference(this)
    RoutingDomain::class -> RoutingDomainListPreference(this)
    String::class -> StringListPreference(this)
    else -> error("No list preference for ${T::class}")
} as ReadWriteProperty<Any, List<T>>
