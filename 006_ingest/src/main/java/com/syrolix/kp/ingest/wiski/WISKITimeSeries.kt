/*
 * Parses a UTF-8 RFC 4180 CSV time-series export. Construction reads the leading rows as key/value
 * header pairs up to the "Time stamp" row, and valueSequence then lazily turns each remaining row
 * into an entry. Header and values share one record iterator, so the header is read first and the
 * sequence can be consumed only once. processAll opens each zip entry and hands it to a callback.
 */
package com.syrolix.kp.ingest.wiski

import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVRecord
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

class WISKITimeSeries
    (
        ins: InputStream,
        val includeValidityFlags: Boolean = true
    ) {
    val reader = CSVFormat.RFC4180.parse(InputStreamReader(ins, StandardCharsets.UTF_8))
    private val records = reader.iterator()

    val header = parseHeader()

    private fun parseHeader(): WISKIHeader {
        val header = HashMap<String,String>()
        while (records.hasNext()) {
            val record = records.next()
            // Rows with fewer than two fields are skipped.
            if ( record.size() < 2) continue
            val key = record.get(0)
            val value = record.get(1).trim()
            // The "Time stamp" row ends the header and is not stored, so the next record is the
            // first data row.
            if ( key == LAST_HEADER ) break
            // Blank values and "---" placeholders are dropped.
            if (value.isNotEmpty() && value != "---") header[key] = value
        }
        return WISKIHeader.fromFileHeader(header)
    }

    // Lazily reads the records following the header as timeseries entries
    fun valueSequence() = generateSequence {
        if ( records.hasNext() ) TimeseriesEntry.fromWiskiRecord(records.next(), includeValidityFlags) else null
    }

    fun close() {
        reader.close()
    }

    companion object {
        private const val LAST_HEADER = "Time stamp"

        fun processAll(zipfile: File, includeValidityFlags: Boolean, process: (ZipEntry, WISKITimeSeries) -> Unit ) {
            val zf = ZipFile(zipfile)
            // The callback must finish reading a series before returning, because the zip is
            // closed after the loop.
            zf.entries().iterator().forEach { entry -> val series = WISKITimeSeries(zf.getInputStream(entry), includeValidityFlags) ; process(entry, series) }
            zf.close()
        }
    }

}
