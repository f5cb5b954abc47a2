/*
 * Turns the key/value header of a WISKI file into a WISKIHeader. The station name becomes the
 * label, and the station number becomes both wiskiID and id. River, coordinates, grid reference,
 * parameter and sampling period are read when present, and stationReference and rloiID are always
 * left null.
 */
package com.syrolix.kp.ingest.wiski

/**
 * Header information for a WISKI file
 */
data class WISKIHeader (
        val label : String,
        val wiskiID : String,
        val river : String? = null,
        val easting : Long? = null,
        val northing : Long? = null,
        val stationReference : String? = null,
        val rloiID: String? = null,
        val gridReference: String? = null,
        val parameter: String = "Flow",
        val period: Int = 24 * 60 * 60,
        val id: String
) {
    companion object {
        fun fromFileHeader(header: Map<String, String>) : WISKIHeader {
            // Both station keys are required, and a missing one fails here with a
            // NullPointerException from the !! operator.
            val stationName = header["Station name"]!!
            val stationNumber = header["Station number"]!!
            val stationId = header["Station number"]!!
            val river = header["River"]
            // Coordinates that are not numbers throw NumberFormatException, and absent ones stay
            // null.
            val easting = header["Easting"]?.toLong()
            val northing = header["Northing"]?.toLong()
            val parameter = header["Parameter type"] ?: "Flow"
            // The period is in seconds: "1 day" gives 86400, while any other value, including an
            // absent one, gives 900 (15 minutes), unlike the constructor default of one day.
            val period = when (header["Time series value distance"]) {
                "1 day" -> 24 * 60 * 60
                else -> 15 * 60
            }
            val gridReference = header["NGR"]

            return WISKIHeader(stationName,
                    stationNumber,
                    river,
                    easting,
                    northing,
                    null,
                    null,
                    gridReference,
                    parameter,
                    period,
                    stationId
            )
        }
    }
}
