/*
 * Runs TestDataGenerator into its output file, deleting any earlier one first, then flattens the
 * nested reading YAML of each dumped message and checks the reading count and the noon reading.
 */
package com.syrolix.kp.ingest.telemetry

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.yaml.snakeyaml.Yaml

class TestDataGeneratorTest {
    @Test
    fun `fake flow readings every 15 minutes are dumped with a value by time of day`() {
        val file = File(TestDataGenerator.OUTPUT_FILE)
        file.delete()
        TestDataGenerator().run()

        val readings = Yaml().loadAll(file.readText()).flatMap { Yaml().loadAll((it as Map<*, *>)["data"] as String) }.map { it as Map<*, *> }
        assertEquals(3552, readings.size)
        val noon = readings.single { it["timestamp"] == "2018-06-01T12:00:00Z" }
        assertEquals(TestDataGenerator.MEASURE_REFERENCE, noon["measureReference"])
        // Compared through toString, as YAML may load the number as an integer or as a double.
        assertEquals(5.0, noon["value"].toString().toDouble())
    }
}
