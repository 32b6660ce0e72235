/*
 * Stores and reads the courses filter flag in the Settings object taken from Injector.core, under
 * one key, defaulting to false.
 */
package core

import com.russhwolf.settings.Settings

object FeaturesToggleService {
    private val settings: Settings = Injector.core.get()

    fun isCoursesFilterEnabled(): Boolean {
        return settings.getBoolean(key = "isCoursesFilterEnabled", defaultValue = false)
    }

    fun setCoursesFilterEnabled(value: Boolean) {
        settings.putBoolean(key = "isCoursesFilterEnabled", value = value)
    }
}
