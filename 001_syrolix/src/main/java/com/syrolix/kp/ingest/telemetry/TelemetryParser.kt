package com.syrolix.kp.ingest.telemetry

import com.syrolix.json.JsonUtil
import com.syrolix.util.EpiException
import com.syrolix.xmlutil.DomWrapper
import org.apache.jena.atlas.json.JsonObject
import org.slf4j.LoggerFactory
import org.w3c.dom.Node
import java.io.File
import java.io.InputStream
import java.math.BigDecimal
import java.util.regex.Pattern
import java.util.zip.ZipFile

/**
 * Support for parsing Eaud telemetry data packaged inside zip archive.
 */
class TelemetryParser(val statusFilename: String = "eaod-status.json") {

    /**
     * Watermarks from earlier runs are kept here. close() must be called so that finish() runs
     * after start().
     */
    val status = StatusTracker(statusFilename)

    init {
        status.start()
    }

    /**
     * Matched against the lower-cased entry name, e.g. "Flow20200101.xml" gives series "flow" and
     * time "20200101". Entries not matching are never processed.
     */
    private var FILE_PATTERN = Pattern.compile("([a-z]+)([0-9]+)\\.xml")

    companion object {
        val log = LoggerFactory.getLogger(TelemetryParser::class.java)
        val STATUS_KEY = "telemetryStatus"
    }

    /**
     * Parse the contents of the given telemetry file, unpacking it as we go.
     */
    fun parseTelemetry(file: String, process: (MeasureInfo, List<DataEntry>) ->Unit): Int {
        if (! File(file).exists()) {
            log.error("Can't find telemetry file: $file")
        }
        // ZipFile fails on a missing file, after the error above has been logged.
        val zf = ZipFile(file)

        val lastSeen = status.getStatusData(STATUS_KEY)

        try {
            // Step through the files in the zip. N.B. order is dependent on the zip and its manifest
            var count = 0
            // Newest time per series seen in this run. It is applied only after the whole zip has
            // been walked.
            val thisRun = HashMap<String, String>()
            val failed = HashSet<String>()
            for (entry in zf.entries()) {
                val name = entry.name
                if (shouldProcess(lastSeen, name, thisRun)) {
                    log.debug("Processing - $file/${entry.name}")
                    try {
                        val ein = zf.getInputStream(entry)
                        parseTelemetryEntry(ein, "$file/${entry.name}", process)
                        count++
                    } catch (e: Exception) {
                        log.error("Failed to parse file ${entry.name}", e)
                        // Its series keeps its last watermark, so that the file is tried again on the next run
                        failed += FILE_PATTERN.matcher(name.toLowerCase()).replaceAll("$1")
                    }
                } else {
                    log.debug("Skipping - $file/${entry.name}")
                }
            }

            // Update the tracking state
            for (entry in thisRun) {
                // A series with any failed entry keeps its old watermark, so its successful
                // entries from this run are also processed again next time.
                if (entry.key !in failed) lastSeen.put(entry.key, entry.value)
            }
            status.addStatusData(STATUS_KEY, lastSeen)
            log.info("Processed $count files")
            return count
        } finally {
            // Close the zip file
            zf.close()
        }
    }

    /**
     * Parse an individual telemetry entry inside the zip
     */
    fun parseTelemetryEntry(ein: InputStream, file: String, process: (MeasureInfo, List<DataEntry>) ->Unit) {

        val dom = DomWrapper()
        dom.isNamespaceAware = true
        dom.load(ein)

        // Validate we have the root we expect
        val root = dom.findNode("/:EATimeSeriesDataExchangeFormat")

        if (root != null) {
            // Step through the stations, for each one creating a station info record to attach to each set of data
            val meta = listOf("quality=Unchecked")
            for (s in dom.listNodes("//:Station")) {
                val station = StationInfo(s)

                // For each time series in the file for this station
                for (sv in dom.listNodes("./:SetofValues", s)) {
                    val measure = MeasureInfo(station, sv)
                    val mref = measure.getID()

                    val valuesEnc = dom.listNodes("./:Value", sv)
                    val values = valuesEnc
                            .map {
                                val d = DomWrapper.getAttribute(it, "date")
                                val t = DomWrapper.getAttribute(it, "time")
                                // Date and time are joined as UTC, e.g. 2020-01-01 and 09:15:00
                                // give "2020-01-01T09:15:00+0000".
                                val datetime = "${d}T${t}+0000"
                                val vstr = it.textContent
                                // A non-numeric value drops only that value. process is still
                                // called, even with an empty list.
                                try {
                                    DataEntry(datetime, d, mref, BigDecimal(vstr), meta)
                                } catch (ex: Exception) {
                                    log.warn("Illegal value in telemetry ($vstr) - skipped")
                                    null
                                }
                            }
                            .filter{ it != null}
                            .map{ it!! }

                    process(measure, values)
                }
            }
        } else {
            // The failure is caught per entry in parseTelemetry, which holds back that series'
            // watermark.
            throw EpiException("Could not find root of time series ein $file")
        }
    }

    fun close() {
        status.finish()
    }

    /**
     * Decide if the given zip entry needs to be ingested.
     * Maintains a running watermark of the newest file seen for each type so far in this run.
     */
    private fun shouldProcess(lastSeen: JsonObject, filename: String, thisRun: MutableMap<String, String>): Boolean {
        val lcf = filename.toLowerCase()
        val m = FILE_PATTERN.matcher(lcf)

        if (m.matches()) {
            val series = m.group(1)
            val time = m.group(2)
            val lastTime = JsonUtil.getStringValue(lastSeen, series)
            // Times are compared as strings, e.g. "20200102" > "20200101". A time equal to the
            // watermark is skipped.
            if (lastTime == null || time.compareTo(lastTime) > 0) {
                // First time or later than previous
                val watermark = thisRun[series]
                // Keeps the highest time regardless of the order entries appear in the zip.
                if (watermark == null || time.compareTo(watermark) > 0) {
                    thisRun[series] = time
                }
                return true
            }
        }
        return false
    }
}
