/*
 * Reverse-geocodes a coordinate into a PlaceInfo with one lookup. The other methods build display
 * names from its fields at three levels of detail, and each of them skips fields that are missing.
 */
package com.brivoFen.gagarin.location

import android.content.Context
import android.location.Geocoder
import java.util.Locale

/** Names for coordinates, from the platform's [Geocoder]. */
class GeocodingService(private val context: Context) {

    @Suppress("DEPRECATION")
    fun getPlaceInfo(latitude: Double, longitude: Double): PlaceInfo? {
        if (!Geocoder.isPresent()) return null
        val address = Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1)?.firstOrNull() ?: return null
        // When the address has no lines, maxAddressLineIndex is -1, so the range is empty and
        // formattedAddress is an empty string.
        return PlaceInfo(
            subLocality = address.subLocality,
            locality = address.locality,
            subAdminArea = address.subAdminArea,
            adminArea = address.adminArea,
            countryName = address.countryName,
            formattedAddress = (0..address.maxAddressLineIndex).joinToString(", ") { address.getAddressLine(it) },
        )
    }

    /**
     * Falls back from the narrowest field to the widest. A place with only adminArea "Bavaria" and
     * countryName "Germany" gives "Bavaria"; the result is null only when all five fields are
     * null.
     */
    fun getShortLocationName(place: PlaceInfo): String? =
        place.subLocality ?: place.locality ?: place.subAdminArea ?: place.adminArea ?: place.countryName

    fun getDetailedLocationName(place: PlaceInfo): String =
        listOfNotNull(place.subLocality, place.locality, place.adminArea, place.countryName).joinToString(", ")

    fun getCityAndRegion(place: PlaceInfo): String =
        listOfNotNull(place.locality, place.adminArea).joinToString(", ")
}
