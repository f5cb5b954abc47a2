/*
 * Tests PostgisConsumer against the reference table of a local PostgreSQL database with PostGIS:
 * once through a dump replayed by the consumer application, and once by sending rowset messages to
 * a consumer built here. Each run's rows share a fresh uri prefix, which rows() selects on.
 */
package com.syrolix.kp.consumer

import com.syrolix.kp.producer.KPProducer
import com.syrolix.kp.producer.Operation
import com.syrolix.kp.producer.StringSource
import com.syrolix.kp.producer.TopicProducer
import com.syrolix.kp.util.DataMessage
import com.syrolix.kp.util.S3Util
import java.io.File
import java.io.FileOutputStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.springframework.boot.SpringApplication
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate
import org.springframework.jdbc.datasource.DriverManagerDataSource

class PostgisConsumerTest {
    val jdbc = NamedParameterJdbcTemplate(DriverManagerDataSource("jdbc:postgresql://127.0.0.1:5432/kp", "postgres", ""))
    val ns = "http://example.com/${System.nanoTime()}/"

    fun station(id: String, label: String, geometry: String?) =
        mapOf("id" to id, "uri" to "$ns$id", "label" to label, "wkb_geometry" to geometry, "type" to "HydrologyStation")

    /**
     * Snapping to 0.0001 makes transformed coordinates print stably; a null geometry makes the
     * whole concatenation null.
     */
    fun rows(): List<String> = jdbc.queryForList(
        "SELECT label || ' ' || ST_AsText(ST_SnapToGrid(wkb_geometry, 0.0001)) FROM reference WHERE uri LIKE :ns ORDER BY id",
        mapOf("ns" to "$ns%"), String::class.java)

    @Test
    fun `replayed reference rows are upserted with WGS84 geometries`(@TempDir dir: File) {
        val dump = File(dir, "dump.yaml")
        FileOutputStream(dump).use {
            val producer = KPProducer(S3Util()).dumpProducerFor(it)
            producer.replaceRow("${ns}s1", station("s1", "First", "SRID=27700;POINT(400000 300000)"))
            // A resource message between the row messages; the expected rows show no trace of it.
            producer.replaceResource("${ns}s1", StringSource("<a> <b> <c> ."))
            producer.replaceRow("${ns}s1", station("s1", "Renamed", "SRID=27700;POINT(400000 300000)"))
            producer.replaceRow("${ns}s2", station("s2", "Unplaced", null))
        }
        SpringApplication.run(PostgisConsumerApplication::class.java, "--replay=$dump").close()
        // s1 keeps one row with its last label and its grid point moved to WGS84; s2 has no
        // geometry, so its line is null.
        assertEquals(listOf("Renamed POINT(-2.0014 52.5978)", null), rows())
    }

    @Test
    fun `rowsets upsert each row, keeping WGS84 geometries as they are and transforming others`() {
        val consumer = PostgisConsumer(jdbc).apply { tablename = "reference"; indexcol = "uri,type" }
        fun send(rows: List<Any>) = consumer.process(DataMessage(Operation.replace_rowset, null, TopicProducer.makeRowsetSource(rows)))

        send(listOf(station("a", "A", "SRID=4326;POINT(-1.5 53.25)"), station("b", "B", "SRID=4326;POINT(-1.8 53.2)"),
            station("c", "C", "SRID=27700;POINT(400000 300000)")))
        // A rowset holding only a updates that row and leaves b and c as they were.
        send(listOf(station("a", "A2", "SRID=4326;POINT(-1.5 53.5)")))
        // SRID 4326 points come back unchanged; the 27700 point is transformed.
        assertEquals(listOf("A2 POINT(-1.5 53.5)", "B POINT(-1.8 53.2)", "C POINT(-2.0014 52.5978)"), rows())
    }
}
