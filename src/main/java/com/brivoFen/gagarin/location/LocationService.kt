/*
 * Turns the device's cached location into a flow that emits a single SimpleLocationData, with
 * place names added, or null. getCurrentLocation checks the fine-location permission, reads the
 * last known fixes from the GPS and network providers and keeps the newer one. It then asks
 * GeocodingService for place info and copies the three name fields into the result. A missing
 * permission, an absent fix or any exception emits null instead of throwing to the collector, and
 * the flow body runs on Dispatchers.IO.
 */
package com.brivoFen.gagarin.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.util.Log
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class LocationService(private val context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val geocodingService = GeocodingService(context)

    fun getCurrentLocation(): Flow<SimpleLocationData?> = flow {
        // Only ACCESS_FINE_LOCATION counts here, so a coarse-only grant ends the flow with a
        // single null.
        if (!hasLocationPermission()) {
            Log.w("LocationService", "Location permission not granted")
            emit(null)
            return@flow
        }

        // No fresh fix is requested; only cached fixes are read, so the result may be old or
        // missing.
        try {
            Log.d("LocationService", "Requesting location...")
            
            // Last known location from GPS, falling back to network
            val lastGPSLocation = try {
                locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            } catch (e: SecurityException) {
                Log.w("LocationService", "GPS location access denied", e)
                null
            }
            
            val lastNetworkLocation = try {
                locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            } catch (e: SecurityException) {
                Log.w("LocationService", "Network location access denied", e)
                null
            }
            
            // The newer of the two cached fixes wins; GPS wins a tie.
            val lastLocation = listOfNotNull(lastGPSLocation, lastNetworkLocation).maxByOrNull { it.time }

            if (lastLocation != null) {
                // Timestamp is the time of the cached fix, not of this call. Geohash is not set
                // here, so it stays null.
                val locationData = SimpleLocationData(
                    latitude = lastLocation.latitude,
                    longitude = lastLocation.longitude,
                    accuracy = lastLocation.accuracy,
                    timestamp = lastLocation.time
                )
                Log.d("LocationService", "Location found: ${lastLocation.latitude}, ${lastLocation.longitude}, geohash: ${locationData.geohash}")
                
                // Get place information
                val placeInfo = geocodingService.getPlaceInfo(lastLocation.latitude, lastLocation.longitude)
                // The three names are derived only when geocoding returned place info; otherwise
                // they stay null while the coordinates are still emitted.
                val placeName = placeInfo?.let { geocodingService.getShortLocationName(it) }
                val detailedPlaceName = placeInfo?.let { geocodingService.getDetailedLocationName(it) }
                val cityAndRegion = placeInfo?.let { geocodingService.getCityAndRegion(it) }
                
                if (placeInfo != null) {
                    Log.d("LocationService", "Place info: ${placeInfo.formattedAddress}")
                }
                
                // copy keeps the coordinates, accuracy, timestamp and default geohash fields, and
                // fills in only the names.
                emit(locationData.copy(
                    placeName = placeName,
                    detailedPlaceName = detailedPlaceName,
                    cityAndRegion = cityAndRegion
                ))
            } else {
                Log.w("LocationService", "No location available")
                emit(null)
            }
        } catch (e: Exception) {
            // Any failure in provider access or geocoding becomes a single null emission.
            Log.e("LocationService", "Error getting location", e)
            emit(null)
        }
    }.flowOn(Dispatchers.IO)

    fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context, 
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun getNearbyGeohashChannels(userLocation: SimpleLocationData, maxDistance: Double = 10000.0): List<Any> {
        return emptyList()
    }

    fun getPopularGeohashChannels(): List<Any> {
        return emptyList()
    }
}
