/*
 * Checks OsGridRef parsing and printing, and GeoPoint conversion between grid positions and WGS84
 * latitude and longitude.
 */
package com.syrolix.geo

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class GridConversionTest {
    @Test
    fun `grid references parse and print on the national grid`() {
        val ref = OsGridRef.parse("SK 12345 67890")
        assertEquals(412345L, ref.easting)
        assertEquals(367890L, ref.northing)
        // TQ gives 100 km squares 5 east and 1 north; the digits split as 30 and 80, padded to
        // 30000 and 80000 metres, giving 530000 and 180000.
        assertEquals(530000L, OsGridRef.parse("TQ3080").easting)
        assertEquals(180000L, OsGridRef.parse("TQ3080").northing)
        assertEquals("NN 16600 71200", OsGridRef(216600, 771200).toString())
        // Easting 400000 and northing 300000 lie in squares 4 east and 3 north, which print as SK.
        assertEquals("SK 00000 00000", OsGridRef(400000, 300000).toString())
    }

    @Test
    fun `grid positions convert to and from WGS84`() {
        val point = GeoPoint.fromEastingNorthing(400000, 300000)
        assertEquals(52.5978, point.lat, 0.0001)
        assertEquals(-2.0014, point.lon, 0.0001)
        // Ben Nevis summit
        val summit = GeoPoint(OsGridRef.parse("NN 16670 71260"))
        assertEquals(56.7969, summit.lat, 0.0005)
        assertEquals(-5.0036, summit.lon, 0.0005)
        assertEquals("NN 16670 71260", GeoPoint.fromLatLon(summit.lat, summit.lon).gridRefString)
    }
}
