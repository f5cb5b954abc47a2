/*
 * Tests bootstrapStationMapping end to end. It writes a zip of three WISKI header-only CSVs under
 * wiski-ingest/data-hidden and routes HTTP through a local proxy for the call. It then loads the
 * resulting wiski-ingest/data/stations.csv with WISKIMapper and checks each station's reference
 * and easting.
 */
package com.syrolix.kp.ingest.scratch

import com.syrolix.kp.ingest.wiski.WISKIMapper
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** Runs against the flood-monitoring stand-in (stubs/flood-monitoring, started by services/start.sh) */
class BootstrapStationTest {
    /**
     * The path is relative to the working directory; cleanUp deletes the whole tree after each
     * test.
     */
    val folder = File("wiski-ingest")

    @AfterEach
    fun cleanUp() {
        folder.deleteRecursively()
    }

    @Test
    fun `stations are resolved by wiskiID, then by location, and written as a mapping file`() {
        File(folder, "data").mkdirs()
        File(folder, "data-hidden").mkdirs()
        ZipOutputStream(File(folder, "data-hidden/ARC_POC.zip").outputStream()).use { zip ->
            for ((id, e, n) in listOf(Triple("F1234", 400000, 300000), Triple("F5678", 412345, 367890), Triple("F0000", 300000, 200000))) {
                zip.putNextEntry(ZipEntry("$id.csv"))
                // Each entry carries only the header lines and the column line, with no readings.
                zip.write("Station name,Station $id\nStation number,$id\nEasting,$e\nNorthing,$n\nTime stamp,Value,Quality\n".toByteArray())
            }
        }
        // The proxy properties are set only around the call and cleared in finally, so that later
        // code in the same JVM does not use the proxy.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "8765")
        try {
            bootstrapStationMapping()
        } finally {
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
        }

        val mapping = WISKIMapper().loadMap("wiski-ingest/data/stations.csv").map
        // F0000, matched by neither wiskiID nor location, is still written but with an empty
        // reference.
        assertEquals(mapOf("F1234" to "4001", "F5678" to "5002", "F0000" to ""), mapping.mapValues { it.value.stationReference })
        // The easting written to the mapping file comes from the zip header.
        assertEquals(412345L, mapping["F5678"]!!.easting)
    }
}
