/*
 * Tests WISKI ingestion. Helpers build WISKI CSV exports, zip them and write mapping files into a
 * per-test temp directory. The first test runs the ingest application with a dump target and
 * inspects the metadata and data YAML it writes. The other tests check both mapping-file formats,
 * the GUID generation, and the rejection of parameters other than Flow.
 */
package com.syrolix.kp.ingest.wiski

import com.syrolix.kp.producer.KPProducer
import com.syrolix.kp.util.S3Util
import com.syrolix.util.EpiException
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import org.springframework.boot.SpringApplication
import org.yaml.snakeyaml.Yaml

class WiskiIngestTest {
    /**
     * Shared by the zip and file helpers, so all files of one test live in one directory.
     */
    @TempDir
    lateinit var dir: File

    /**
     * trimMargin strips everything up to each "|", and the rows argument follows the column header
     * line directly.
     */
    fun wiski(number: String, easting: Int, northing: Int, parameter: String, rows: String) = """
        |Station name,Station $number
        |Station number,$number
        |River,---
        |Easting,$easting
        |Northing,$northing
        |Parameter type,$parameter
        |Time series value distance,1 day
        |Time stamp,Value,Quality,Remark,Valid,Invalid,Missing
        |$rows""".trimMargin()

    /**
     * Always writes wiski.zip, so a second call in the same test would overwrite the first.
     */
    fun zip(vararg files: Pair<String, String>) = File(dir, "wiski.zip").also { f ->
        ZipOutputStream(f.outputStream()).use { z -> files.forEach { z.putNextEntry(ZipEntry(it.first)); z.write(it.second.toByteArray()) } }
    }

    fun file(name: String, text: String) = File(dir, name).also { it.writeText(text) }.path

    val epiMapping = "wiskiID,label,stationReference,guid,easting,northing\nF1,Mapped One,4001,guid-1,400000,300000\n"
    /**
     * F1 has RLOI "TBA" and no grid reference; F2 has a numeric RLOI and an NGR.
     */
    val eaodMapping = "WISKI_ParamRef,XML stationName,NFFS_stationReference,RLOI_Station_ID,XML stationReference,XML ngr\n" +
            "F1,EAOD One,4002,TBA,guid-e1,\nF2,EAOD Two,4003,77,guid-e2,SK 12345 67890\n"

    @Test
    fun `a WISKI zip is dumped as station, measure, reference row and readings`() {
        // F1's second row has "---" as its value; F2's row fills the Valid, Invalid and Missing
        // columns; F3 has no rows, and the regex removes its Easting and Northing lines.
        val zip = zip("F1.csv" to wiski("F1", 400000, 300000, "Flow", "01/05/2018 09:00:00,1.5,G;C\n02/05/2018 09:00:00,---,M;I\n"),
            "F2.csv" to wiski("F2", 412345, 367890, "Flow", "01/05/2018 09:00:00,2.5,U;I;EX>,,90,2,4\n"),
            "F3.csv" to wiski("F3", 0, 0, "Flow", "").replace(Regex("(Easting|Northing),0\n"), ""))
        // The dump prefix yields out.metadata.yaml and out.data.yaml; only F1 appears in the
        // mapping file.
        SpringApplication.run(WiskiIngestApplication::class.java, "--dump-to=$dir/out", "--mapping-file=${file("map.csv", epiMapping)}", zip.path).close()

        // The application writes three metadata documents per station (two resources, then a
        // reference row): indexes 0–2 for F1, 3–5 for F2 and 6–8 for F3.
        val metadata = Yaml().loadAll(File(dir, "out.metadata.yaml").readText()).map { it as Map<String, Any> }
        assertEquals(listOf("replace_resource", "replace_resource", "replace_row"), metadata.take(3).map { it["op"] })
        val station = metadata[0]["data"] as String
        // Mapped F1 is targeted by its guid, while unmapped F2 below falls back to its wiskiID.
        assertEquals("http://environment.data.gov.uk/hydrology/id/stations/guid-1", metadata[0]["target"])
        assertTrue(station.contains("\"Mapped One\"") && station.contains(Regex("geo:lat\\s+52.5977")) && station.contains(Regex("geo:long\\s+-2.0014")), station)
        val row = Yaml().load<Map<String, Any>>(metadata[2]["data"] as String)
        // Geometry is EWKT in SRID 27700 using the easting and northing.
        assertEquals(mapOf("id" to "guid-1", "label" to "Mapped One", "wkb_geometry" to "SRID=27700;POINT(400000 300000)"), row.filterKeys { it in setOf("id", "label", "wkb_geometry") })
        assertEquals("http://environment.data.gov.uk/hydrology/id/stations/F2", metadata[3]["target"])
        // A station without easting, northing or reference has none of them, and its reference row no geometry
        assertTrue((metadata[6]["data"] as String).run { !contains("spatial:easting") && !contains("stations/null") }, metadata[6]["data"] as String)
        // Index 8 is F3's reference row, which has no geometry.
        assertEquals(null, Yaml().load<Map<String, Any>>(metadata[8]["data"] as String)["wkb_geometry"])

        // Each data document carries a nested multi-document YAML string, flattened here into
        // individual readings.
        val readings = Yaml().loadAll(File(dir, "out.data.yaml").readText())
            .flatMap { Yaml().loadAll((it as Map<String, Any>)["data"] as String) }.map { it as Map<String, Any> }
        // The "---" value gives a reading without a value.
        assertEquals(listOf("1.5", null, "2.5"), readings.map { it["value"]?.toString() })
        assertEquals(listOf("quality=Missing", "completeness=Incomplete"), readings[1]["meta"])
        // The empty Remark column adds no entry, while the Valid, Invalid and Missing counts
        // become meta entries.
        assertEquals(listOf("quality=Unchecked", "completeness=Incomplete", "qcode=ExtrapolateUpperPart", "valid=90", "invalid=2", "missing=4"), readings[2]["meta"])
    }

    @Test
    fun `both mapping formats give the station's label, reference and guid`() {
        // The label "Unmapped" is what resolve must replace from the mapping.
        val header = WISKIHeader("Unmapped", "F1", id = "F1")
        val epi = WISKIMapper().loadMap(file("epi.csv", epiMapping)).resolve(header)
        assertEquals(listOf("Mapped One", "4001", "guid-1"), listOf(epi.label, epi.stationReference, epi.id))
        val eaod = WISKIMapper().loadMap(file("eaod.csv", eaodMapping))
        // The "TBA" RLOI id resolves to null.
        assertEquals(listOf("EAOD One", "4002", null, "guid-e1"), eaod.resolve(header).run { listOf(label, stationReference, rloiID, id) })
        // F2's NGR "SK 12345 67890" is expected to give easting 412345 and northing 367890.
        assertEquals(listOf(412345L, 367890L, "77"), eaod.map["F2"]!!.run { listOf(easting, northing, rloiID) })
        // A mapper with no map loaded keeps the header's own id.
        assertEquals("F9", WISKIMapper().resolve(header.copy(wiskiID = "F9", id = "F9")).id)
    }

    @Test
    fun `station guids are version 5 UUIDs of the station URI`() {
        // A fixed expected value, so generation must be deterministic for the same input.
        assertEquals("8eaf5046-d4ca-5922-a991-ff66701d554c", StationMapping.makeGUID("F1234"))
    }

    @Test
    fun `a parameter other than Flow is not yet supported`() {
        // One in-memory dump producer serves as both producer arguments.
        val producer = KPProducer(S3Util()).dumpProducerFor(ByteArrayOutputStream())
        val zip = zip("L1.csv" to wiski("L1", 400000, 300000, "Level", "01/05/2018 09:00:00,1.5,G;C\n"))
        val ex = assertThrows<EpiException> { WISKIIngester(producer, producer, WISKIMapper(), "g").ingest(zip) }
        assertTrue(ex.message!!.contains("not yet supported"))
    }
}
