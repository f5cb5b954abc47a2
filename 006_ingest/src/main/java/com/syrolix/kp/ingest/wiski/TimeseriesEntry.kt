/*
 * Turns one CSV row into a Jackson-serializable time-series point: column 0 is a day-first
 * timestamp, column 1 the value, column 2 semicolon-separated flag codes, and columns 4 to 6
 * optional integer counts. The companion factory does all parsing and code mapping, so callers
 * only pass each record through it and drop null results.
 */
package com.syrolix.kp.ingest.wiski

import com.fasterxml.jackson.annotation.JsonInclude
import org.apache.commons.csv.CSVRecord

/**
 * Null quality, completeness, value or count fields are left out of the JSON, while
 * qualityCodeFlags is never null and appears even when empty.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class TimeseriesEntry(
    val timestamp: String,
    val qualityFlag: String?,
    val completenessFlag: String?,
    val qualityCodeFlags: List<String>,
    val value: String? = null,
    val valid: Int? = null,
    val invalid: Int? = null,
    val missing: Int? = null) {
    companion object {
        /**
         * Yields null only when the record has fewer than three columns; otherwise some entry is
         * always built.
         */
        fun fromWiskiRecord(record: CSVRecord, includeValidityFlags: Boolean = true): TimeseriesEntry? {
            if (record.size() >= 3) {
                // dd/MM/yyyy time -> yyyy-MM-ddTtime+0000
                val tsPattern = Regex("""(\d\d)/(\d\d)/(\d\d\d\d) ([0-9:]*)""")
                // For example "05/03/2021 14:30:00" becomes "2021-03-05T14:30:00+0000"; text that
                // does not match passes through unchanged.
                val timestamp = tsPattern.replace(record[0], "\$3-\$2-\$1T\$4+0000")
                var quality: String? = null
                var completeness: String? = null
                val qualityFlags = mutableListOf<String>()
                // Unknown codes are skipped, the last quality or completeness code wins, and the
                // other flags pile up in order with duplicates kept.
                for (q in record[2].split(";")) {
                    when (q) {
                        "C" -> completeness = "Complete"
                        "I" -> completeness = "Incomplete"
                        "G" -> quality = "Good"
                        "U" -> quality = "Unchecked"
                        "M" -> quality = "Missing"
                        "E" -> quality = "Estimated"
                        "S" -> quality = "Suspect"
                        "A" -> qualityFlags.add("Apportioned")
                        "T" -> qualityFlags.add("Trace")
                        "Ed" -> qualityFlags.add("Edited")
                        "D" -> qualityFlags.add("Dry")
                        "SN" -> qualityFlags.add("Snow")
                        "WR" -> qualityFlags.add("WithinRating")
                        "NR" -> qualityFlags.add("NoRating")
                        "EX>" -> qualityFlags.add("ExtrapolateUpperPart")
                        "EX<" -> qualityFlags.add("ExtrapolateLowerPart")
                        "BL>" -> qualityFlags.add("BeyondUpperLimit")
                        "BL<" -> qualityFlags.add("BeyondLowerLimit")
                        "MC" -> qualityFlags.add("WeirModularCrest")
                        "MH" -> qualityFlags.add("WeirModularHead")
                        "MT" -> qualityFlags.add("WeirModularTail")
                        "EC" -> qualityFlags.add("WeirExtremelyNonModularCrest")
                        "EH" -> qualityFlags.add("WeirExtremelyNonModularHead")
                        "ET" -> qualityFlags.add("WeirExtremelyNonModularTail")
                        "NC" -> qualityFlags.add("WeirNonModularCrest")
                        "NH" -> qualityFlags.add("WeirNonModularHead")
                        "NT" -> qualityFlags.add("WeirNonModularTail")
                        "-H" -> qualityFlags.add("WeirHeadOnly")
                        "RAS" -> qualityFlags.add("RasteredTimeStamp")
                    }
                }
                // "---" marks an absent reading, so value stays null and is left out of the JSON.
                val value = if (record[1] == "---") null else record[1]
                // Column 3 is never read; if any of the three counts fails to parse, the exception
                // is swallowed and the entry is built without counts.
                if (record.size() >= 7 && includeValidityFlags) {
                    try {
                        return TimeseriesEntry(timestamp, quality, completeness, qualityFlags, value,
                                record[4].toInt(), record[5].toInt(), record[6].toInt())
                    } catch (e: Exception) {
                        // Ignore
                    }
                }
                return TimeseriesEntry(timestamp, quality, completeness, qualityFlags, value)
            } else return null
        }
    }
}
