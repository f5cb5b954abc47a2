/*
 * Tests the telemetry ingest end to end. It builds exchange-format XML documents, zips them into a
 * temporary directory that each test gets fresh, runs the ingest application on a zip with a dump
 * prefix and a status file there, and reads the YAML dumps back. The status file links successive
 * runs within a test, so a repeat run shows what was skipped. Further tests drive TelemetryParser
 * directly against the same status file and check DomWrapper's empty-prefix paths on the rain
 * document.
 */
package com.syrolix.kp.ingest.telemetry

import com.syrolix.xmlutil.DomWrapper
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.springframework.boot.SpringApplication
import org.yaml.snakeyaml.Yaml

class TelemetryIngestTest {
    @TempDir
    lateinit var dir: File

    /**
     * The root declares a default namespace, so a namespace-aware path needs the empty prefix to
     * reach Station.
     */
    fun telemetry(station: String, setsOfValues: String) = """<?xml version="1.0" encoding="UTF-8"?>
        <EATimeSeriesDataExchangeFormat xmlns="http://www.environment-agency.gov.uk/XMLSchemas/EATimeSeriesDataExchangeFormat">
          <Station $station>$setsOfValues</Station>
        </EATimeSeriesDataExchangeFormat>"""

    /**
     * Each pair is an entry name and its text; an existing zip of the same name is overwritten.
     */
    fun zip(name: String, vararg files: Pair<String, String>) = File(dir, name).also { f ->
        ZipOutputStream(f.outputStream()).use { z -> files.forEach { z.putNextEntry(ZipEntry(it.first)); z.write(it.second.toByteArray()) } }
    }

    /**
     * The second level value is not a number, and the readings expected below leave it out.
     */
    val levelFile = telemetry("""stationReference="E 1234" stationName="Riverside" ngr="SK 12345 67890"""", """
        <SetofValues parameter="Water Level" qualifier="Stage" dataType="Instantaneous" period="15 min" units="mASD">
          <Value date="2018-05-15" time="09:00:00">1.234</Value>
          <Value date="2018-05-15" time="09:15:00">bad</Value>
        </SetofValues>
        <SetofValues parameter="Flow" dataType="Instantaneous" period="15 min" units="m3/s">
          <Value date="2018-05-15" time="09:00:00">3.5</Value>
        </SetofValues>""")

    /**
     * Placed by latitude and longitude rather than by a grid reference.
     */
    val rainFile = telemetry("""stationReference="R2" stationName="Hilltop" latitude="52.5978" longitude="-2.0014"""", """
        <SetofValues parameter="Rainfall" dataType="Total" period="1 h" units="mm">
          <Value date="2018-05-15" time="09:00:00">0.2</Value>
        </SetofValues>""")

    /**
     * The dumps land as the prefix plus ".metadata.yaml" and ".data.yaml", the names messages
     * reads; close stops the application context.
     */
    fun ingest(zip: File, dump: String) {
        SpringApplication.run(TelemetryIngestApplication::class.java, "--dump-to=$dir/$dump",
            "--ingest.telemetry.status-file=$dir/status.json", zip.path).close()
    }

    fun messages(file: String) = Yaml().loadAll(File(dir, file).readText()).map { it as Map<String, Any> }

    @Test
    fun `a telemetry zip is dumped as measure metadata and readings, once`() {
        val zip = zip("telemetry.zip", "level201805150900.xml" to levelFile, "rain201805150900.xml" to rainFile)
        ingest(zip, "first")

        val metadata = messages("first.metadata.yaml")
        assertEquals(listOf("replace_resource"), metadata.map { it["op"] }.distinct())
        assertEquals(3, metadata.size)
        // The space in the station reference and the one in the period show as underscores in the
        // target.
        val level = metadata.single { (it["target"] as String).endsWith("/E_1234-level-stage-i-15_min-mASD-measured") }
        assertEquals("http://environment.data.gov.uk/hydrology/graph/metadata", level["graph"])
        val turtle = level["data"] as String
        // The period "15 min" is expected as 900, that is 15 × 60 seconds.
        for (expected in listOf("rt:WaterLevel", "rt:Measure", "rt:datumASD", "<http://qudt.org/1.1/vocab/unit#Meter>", "rt:period              \"900\"")) {
            assertTrue(turtle.contains(expected), "$expected in $turtle")
        }

        // Each data message holds its readings as a further YAML stream, so these are loaded and
        // flattened.
        val readings = messages("first.data.yaml").flatMap { Yaml().loadAll(it["data"] as String).toList() }.map { it as Map<String, Any> }
        assertEquals(listOf("1.234", "3.5", "0.2"), readings.map { it["value"].toString() })
        assertEquals("2018-05-15T09:00:00+0000", readings[0]["timestamp"])

        // Same zip and same status file, so nothing is expected in either dump.
        ingest(zip, "second")
        assertEquals(0, messages("second.metadata.yaml").size + messages("second.data.yaml").size)
    }

    @Test
    fun `the status file skips files no newer than the last seen for their series`() {
        val seen = mutableListOf<String>()
        // Each run opens a fresh parser on the shared status file, zips rain content under every
        // given name into t.zip, records each measure id the callback receives, and closes before
        // the next run starts.
        fun run(vararg names: String) = TelemetryParser("$dir/status.json").apply {
            parseTelemetry(zip("t.zip", *names.map { it to rainFile }.toTypedArray()).path) { m, _ -> seen += m.id }
            close()
        }
        run("rain0200.xml", "level0100.xml")
        run("rain0100.xml", "rain0200.xml", "rain0300.xml", "level0100.xml", "notes.txt")
        // The total of three means the second run adds only names newer than those the first
        // recorded for their series; repeats, older names and notes.txt add nothing.
        assertEquals(3, seen.size)
        // A file that fails to parse is tried again on the next run
        TelemetryParser("$dir/status.json").apply { parseTelemetry(zip("t.zip", "hail0100.xml" to "<EATimeSeries").path) { _, _ -> }; close() }
        run("hail0100.xml")
        // Three from before plus hail0100, which now holds parseable rain content.
        assertEquals(4, seen.size)
    }

    @Test
    fun `paths with an empty prefix find elements in the default namespace`() {
        val dom = DomWrapper()
        // Set before load, which reads it.
        dom.isNamespaceAware = true
        dom.load(rainFile.byteInputStream())
        val station = dom.listNodes("//:Station").single()
        assertEquals("R2", DomWrapper.getAttribute(station, "stationReference"))
        assertNull(DomWrapper.getAttribute(station, "ngr"))
        val values = dom.listNodes("./:Value", dom.listNodes("./:SetofValues", station).single())
        assertEquals("0.2", values.single().textContent)
        assertTrue(dom.findNode("/:EATimeSeriesDataExchangeFormat") != null)
        // Without the empty prefix the path names an unnamespaced root and finds nothing.
        assertNull(dom.findNode("/EATimeSeriesDataExchangeFormat"))
        // A document naming its DTD is read without it
        dom.load(rainFile.replace("?>", "?><!DOCTYPE EATimeSeriesDataExchangeFormat SYSTEM \"EATimeSeries.dtd\">").byteInputStream())
        assertEquals("R2", DomWrapper.getAttribute(dom.findNode("//:Station"), "stationReference"))
    }
}
