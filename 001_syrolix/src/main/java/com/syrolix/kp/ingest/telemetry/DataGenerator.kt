/*
 * Yields synthetic readings at 15-minute steps from a start time up to an end time, each valued by
 * how far into its local day it falls.
 */
package com.syrolix.kp.ingest.telemetry

import java.math.BigDecimal
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Collections

class DataGenerator(var date: OffsetDateTime, val endDate: OffsetDateTime) :
    Iterator<DataEntry> {

    override fun hasNext(): Boolean {
        // The end is exclusive, so a start at or after endDate yields no entries.
        return date < endDate
    }

    override fun next(): DataEntry {
        // fraction of the day elapsed, scaled to the test range
        val dayTime = date.hour * 60 + date.minute
        // Seconds are dropped, so 06:30 gives 390/1440, about 0.271 of RANGE.
        val value = (dayTime.toDouble() / (24 * 60) * TestDataGenerator.RANGE)
        val datum = DataEntry(
            date.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
            date.format(DateTimeFormatter.ISO_LOCAL_DATE),
            TestDataGenerator.MEASURE_REFERENCE,
            BigDecimal.valueOf(value),
            Collections.emptyList<String>(),
        )
        // Stepping after building puts the first entry at the start time; the public date is the
        // iterator's only progress state.
        date = date.plusMinutes(15)
        return datum
    }
}
