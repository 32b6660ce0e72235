/*
 * Backs the Settings interface with a private SharedPreferences file named "settings", opened from
 * the Platform context, and builds one SharedManager from the graph on top of it.
 */
package assembler.modules.coreModules

import android.content.Context
import com.russhwolf.settings.Settings
import com.russhwolf.settings.SharedPreferencesSettings
import core.Platform
import org.koin.dsl.module
import utils.preferences.SharedManager

val settingsModule = module {
    single<Settings> {
        SharedPreferencesSettings(get<Platform>().context.getSharedPreferences("settings", Context.MODE_PRIVATE))
    }
    single { SharedManager(get()) }
}
