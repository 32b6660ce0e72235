/*
 * Gives each test a SharedManager over the private preferences file named test-settings, emptied
 * first so no keys from an earlier test remain.
 */
package testing

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.russhwolf.settings.SharedPreferencesSettings
import utils.preferences.SharedManager

/** A SharedManager on a fresh preferences file of the test's application. */
fun testSharedManager(): SharedManager {
    val context = ApplicationProvider.getApplicationContext<Context>()
    val preferences = context.getSharedPreferences("test-settings", Context.MODE_PRIVATE)
    preferences.edit().clear().commit()
    return SharedManager(SharedPreferencesSettings(preferences))
}
