/*
 * Holds one location fix with accuracy and timestamp, plus optional geohash and place-name fields
 * that default to null.
 */
package com.brivoFen.gagarin.location

data class SimpleLocationData(
    val latitude: Double,
    val longitude: Double,
    val accuracy: Float,
    val timestamp: Long,
    val geohash: String? = null,
    val geohashPrecision: Int = 6,
    val placeName: String? = null,
    val detailedPlaceName: String? = null,
    val cityAndRegion: String? = null
)
