package com.brivoFen.gagarin.location

/**
 * Information about a geographical location
 */
data class PlaceInfo(
    val subLocality: String?,    // Area/neighborhood
    val locality: String?,       // City
    val subAdminArea: String?,   // County/district
    val adminArea: String?,      // State/province
    val countryName: String?,    // Country
    val formattedAddress: String // Full address
)
