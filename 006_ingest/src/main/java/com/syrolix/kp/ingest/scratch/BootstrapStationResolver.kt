/*
 * Builds a station lookup table: each time series in the zip archive yields a StationMapping from
 * its header, which ResolverUtil enriches with a station reference before all results are written
 * as a CSV with a header row.
 */
package com.syrolix.kp.ingest.scratch

import com.syrolix.kp.ingest.wiski.StationMapping
import com.syrolix.kp.ingest.wiski.WISKITimeSeries
import com.fasterxml.jackson.dataformat.csv.CsvMapper
import java.io.File

fun bootstrapStationMapping() {
    val resolver = ResolverUtil()
    val stations = mutableListOf<StationMapping>()

    val zipfile = File("wiski-ingest/data-hidden/ARC_POC.zip")
    WISKITimeSeries.processAll(zipfile, false) { entry, ts ->
        val station = StationMapping.fromWiskiHeaders(ts.header)
        println("Processing $station")
        stations.add(resolver.resolve(station))
        // Each series is closed as soon as its header has been used.
        ts.close()
    }

    // Write out the resolved stations as CSV
    val csvmapper = CsvMapper()
    val schema = csvmapper.schemaFor(StationMapping::class.java).withHeader()
    val file = File("wiski-ingest/data/stations.csv")

    file.bufferedWriter(Charsets.UTF_8).use { out ->
        csvmapper
            .writer(schema)
            .writeValues(out).writeAll(stations)
    }
}
