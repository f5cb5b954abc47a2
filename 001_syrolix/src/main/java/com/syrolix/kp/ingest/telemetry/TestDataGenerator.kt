package com.syrolix.kp.ingest.telemetry

import com.syrolix.kp.ingest.util.BatchIngester
import com.syrolix.kp.producer.KPProducer
import com.syrolix.kp.util.S3Util
import java.io.FileOutputStream
import java.time.OffsetDateTime
import java.time.ZoneOffset

/**
 * Support for faking data in kafka without a source feed,
 * to allow dev and dbg style testing.
 *
 * Uses DataGenerator to create fake data,
 * and BatchIngester to post the result to the supply topic.
 */
class TestDataGenerator {

    val producer = KPProducer( S3Util() )

    companion object {
        const val OUTPUT_FILE = "/tmp/flow-test.data.yaml"
        const val MEASURE_REFERENCE = "c46d1245-e34a-4ea9-8c4c-410357e80e15-flow--i-15_min-m3_s-measured"
        const val RANGE = 10.0

        val startDate = day(2018, 5, 15)
        val endDate   = day(2018, 6, 21)

        fun day(year: Int, month: Int, day: Int): OffsetDateTime {
            return OffsetDateTime.of(year, month, day, 0, 0, 0, 0, ZoneOffset.ofHours(0))
        }
    }

    fun run() {
        val topic = producer.dumpProducerFor(FileOutputStream(OUTPUT_FILE, true))
        val generator = DataGenerator(startDate, endDate).asSequence()
        BatchIngester(topic, 1000).ingest(generator) { it }
    }

}
