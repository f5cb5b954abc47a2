/*
 * Tests the Cassandra consumer in two ways. The first test writes a YAML dump with the producer
 * and replays it through the Spring Boot application into two tables. It then reads every row back
 * and checks values, meta sets and timestamps. The second test calls the consumer directly and
 * expects an EpiException for a reading with a map-valued field.
 */
package com.syrolix.kp.consumer

import com.syrolix.kp.consumer.cassandra.CassandraDataSource
import com.syrolix.kp.producer.KPProducer
import com.syrolix.kp.util.S3Util
import com.syrolix.util.EpiException
import java.io.File
import java.io.FileOutputStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import org.springframework.boot.SpringApplication

class CassandraConsumerTest {
    /**
     * The nanoTime suffix makes the measure unique per run, so the filtered queries below only see
     * rows written by this run; the apostrophe puts a quote character into a stored string.
     */
    val measure = "m-${System.nanoTime()}-o'clock"

    /**
     * A null value is dropped by filterValues, so that reading has no "value" key at all rather
     * than a null entry.
     */
    fun reading(time: String, value: Double?, vararg meta: String) =
        mapOf("timestamp" to "2018-05-15T$time+0000", "date" to "2018-05-15", "measureReference" to measure, "value" to value, "meta" to meta.toList())
            .filterValues { it != null } as Map<String, Any>

    @Test
    fun `replayed readings land in every listed table`(@TempDir dir: File) {
        val dump = File(dir, "dump.yaml")
        FileOutputStream(dump).use {
            val producer = KPProducer(S3Util()).dumpProducerFor(it)
            // The rowset holds the 09:00 and 09:15 readings, the second without a value;
            // replaceRow adds the 09:30 reading separately.
            producer.replaceRowset(null, listOf(reading("09:00:00", 1.234, "quality=Good", "completeness=Complete"), reading("09:15:00", null)))
            producer.replaceRow("r", reading("09:30:00", 2.0, "it's checked"))
        }
        val app = SpringApplication.run(CassandraConsumerApplication::class.java, "--replay=$dump", "--cassandra.tables=readings,readings_by_date", "--cassandra.batchsize=1")
        val session = app.getBean(CassandraDataSource::class.java).connect()
        for (table in listOf("readings", "readings_by_date")) {
            val rows = session.execute("SELECT timestamp, value, meta FROM $table WHERE measurereference = ? ALLOW FILTERING", measure).all()
            // The assertions expect rows in timestamp order; the missing value reads back as null.
            assertEquals(listOf("1.234", null, "2.0"), rows.map { it.getDecimal("value")?.toString() })
            // A reading written with no meta entries reads back as an empty set.
            assertEquals(listOf(setOf("quality=Good", "completeness=Complete"), setOf(), setOf("it's checked")), rows.map { it.getSet("meta", String::class.java) })
            // 1526375700000 ms is 2018-05-15T09:15:00Z, the second reading's timestamp.
            assertEquals(1526375700000L, rows[1].getTimestamp("timestamp").time)
        }
        app.close()
    }

    @Test
    fun `a value that is neither number, text nor list is refused`() {
        // Built by hand rather than through Spring, pointing at a local contact point.
        val source = CassandraDataSource().apply { contactPoint = "127.0.0.1"; keyspace = "hydrology" }
        val consumer = CassandraConsumer(source).apply { tables = "readings" }
        // Here meta is replaced by a map, which is neither a number, text nor a list.
        assertThrows<EpiException> { consumer.batchUpdate(listOf(reading("10:00:00", 1.0) + ("meta" to mapOf("a" to "b")))) }
    }
}
