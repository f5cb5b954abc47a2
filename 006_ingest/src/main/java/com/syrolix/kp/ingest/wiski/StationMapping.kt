/*
 * Builds StationMapping records, which link a WISKI ID to a label, optional grid coordinates,
 * station references and a GUID. They come from three sources: parsed WISKI headers, an Epi
 * mapping CSV and an EAOD mapping CSV. When no GUID is supplied, the default parameter derives it
 * from wiskiID through makeGUID.
 */
package com.syrolix.kp.ingest.wiski

import com.syrolix.geo.OsGridRef
import com.syrolix.kp.util.UUIDGenerator
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import org.apache.commons.csv.CSVRecord

/**
 * Jackson writes these properties in the listed order; rloiID is not listed, so it is placed after
 * them.
 */
@JsonPropertyOrder("wiskiID", "label", "stationReference", "guid", "easting", "northing")
data class StationMapping(
        val wiskiID: String,
        val label: String,
        val easting: Long? = null,
        val northing: Long? = null,
        val stationReference: String? = null,
        val rloiID: String? = null,
        val guid: String = makeGUID(wiskiID)) {
    /**
     * The GUID depends only on the ID, so the same wiskiID yields the same GUID on every run.
     */
    companion object {
        // Name-based (type 5) UUID of the station URI in the URL namespace
        fun makeGUID(id: String): String =
                UUIDGenerator.generateType5UUID(
                        "6ba7b811-9dad-11d1-80b4-00c04fd430c8",
                        "http://environment.data.gov.uk/hydrology/station/$id").toString()

        fun fromWiskiHeaders(headers: WISKIHeader): StationMapping =
                headers.run {
                    // Positional arguments leave stationReference and rloiID null, and the guid is
                    // derived from wiskiID.
                    StationMapping(wiskiID, label, easting, northing)
                }

        /**
         * The guid is read from the file rather than recomputed. toLong throws on a blank or
         * non-numeric easting or northing, so every row needs coordinates.
         */
        fun fromEpiMappingFile(record: CSVRecord): StationMapping =
                record.run {
                    StationMapping(
                            wiskiID = get("wiskiID"),
                            label = get("label"),
                            easting = get("easting").toLong(),
                            northing = get("northing").toLong(),
                            stationReference = get("stationReference"),
                            guid = get("guid"))
                }

        fun fromEAODMappingFile(record: CSVRecord): StationMapping =
                record.run {
                    val grid = get("XML ngr")
                    // With no grid reference, easting and northing keep their null defaults.
                    if (grid.isNullOrBlank()) {
                        StationMapping(
                                wiskiID = get("WISKI_ParamRef"),
                                label = get("XML stationName"),
                                stationReference = get("NFFS_stationReference"),
                                rloiID = get("RLOI_Station_ID").takeIf { it != "TBA" },
                                guid = get("XML stationReference"))
                    } else {
                        val gridRef = OsGridRef.parse(grid)
                        StationMapping(
                                wiskiID = get("WISKI_ParamRef"),
                                label = get("XML stationName"),
                                easting = gridRef.easting,
                                northing = gridRef.northing,
                                stationReference = get("NFFS_stationReference"),
                                rloiID = get("RLOI_Station_ID").takeIf { it != "TBA" },
                                guid = get("XML stationReference"))
                    }
                }
    }
}
