/*
 * Builds a table of station mappings from CSV files, keyed by WISKI id, and uses it to fill in
 * header fields. Call loadMap before resolve; a later row or file replaces an earlier entry that
 * has the same id.
 */
package com.syrolix.kp.ingest.wiski

import java.io.FileReader
import java.util.HashMap
import org.apache.commons.csv.CSVFormat

/**
 * Reading in mapping files (of which two formats have been used).
 */
class WISKIMapper {

    val map = HashMap<String, StationMapping>()

    fun loadMap(file: String): WISKIMapper {
        val format = CSVFormat.RFC4180.withFirstRecordAsHeader()
        FileReader(file).use {
            // Rows that have WISKI_ParamRef set are parsed as the EAOD layout, and all other rows
            // as the Epi layout.
            format.parse(it).forEach { entry ->
                val station = if ( entry.isSet("WISKI_ParamRef") ) StationMapping.fromEAODMappingFile(entry) else StationMapping.fromEpiMappingFile(entry)
                map[station.wiskiID] = station
            }
        }
        return this
    }

    fun resolve(header: WISKIHeader): WISKIHeader {
        val mapEntry = map[header.wiskiID]
        if (mapEntry != null) {
            return header.copy(
                label = mapEntry.label,
                stationReference = mapEntry.stationReference,
                rloiID = mapEntry.rloiID,
                id = mapEntry.guid
            )
        } else {
            // Ids that are not in the table leave the header unchanged.
            return header
        }
    }

}
