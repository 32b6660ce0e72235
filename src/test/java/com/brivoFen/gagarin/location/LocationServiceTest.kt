/*
 * Checks that LocationService picks the most recent cached fix across providers and reports that
 * fix's own time rather than the current time. Robolectric's location manager shadow is seeded
 * with an older GPS fix and a newer network fix. The single emitted location must be the network
 * one.
 */
package com.brivoFen.gagarin.location

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppProcess

@RunWith(RobolectricTestRunner::class)
class LocationServiceTest {

    @get:Rule
    val process = AppProcess()

    @Test
    fun theNewerCachedFixWinsWithItsOwnTime() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Granted so that LocationService is allowed to read the cached fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val now = System.currentTimeMillis()
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        // 3 * 3_600_000 ms is three hours, so this GPS fix is older than the network fix, which is
        // set 60_000 ms (one minute) back.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 55.75, now - 3 * 3_600_000))
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 59.93, now - 60_000))
        // single() throws if the flow emits no value or more than one, so exactly one location
        // must come out.
        val location = LocationService(app).getCurrentLocation().single()!!
        assertEquals(59.93, location.latitude, 0.0)
        // Comparing against the fix time shows that the timestamp comes from the chosen fix.
        assertEquals(now - 60_000, location.timestamp)
    }

    private fun fix(provider: String, latitude: Double, time: Long) = Location(provider).apply {
        this.latitude = latitude
        longitude = 30.0
        this.time = time
    }
}
