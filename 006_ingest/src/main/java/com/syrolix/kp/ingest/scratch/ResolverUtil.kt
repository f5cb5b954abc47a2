/*
 * Fills in a missing stationReference on a StationMapping by querying the flood-monitoring
 * stations endpoint, first by wiskiID and then by location. Each lookup goes through getJSON,
 * which fetches and parses the response, and getItem, which accepts only a single match; one
 * Jersey client that follows redirects is shared by all calls.
 */
package com.syrolix.kp.ingest.scratch

import com.syrolix.geo.GeoPoint
import com.syrolix.kp.ingest.wiski.StationMapping
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.jersey.api.client.Client
import com.sun.jersey.api.client.ClientResponse
import org.slf4j.LoggerFactory
import javax.ws.rs.core.MediaType

class ResolverUtil {
    companion object {
        val log = LoggerFactory.getLogger(ResolverUtil::class.java)
    }

    val client = Client.create()
    private val mapper = ObjectMapper()

    init {
        client.setFollowRedirects(true)
    }

    /**
     * Returns the parsed body only for HTTP 200; any other status gives null, so callers treat a
     * failed request like no match.
     */
    fun getJSON(url: String): JsonNode? {
        val result = client.resource(url).accept(MediaType.APPLICATION_JSON_TYPE).get(ClientResponse::class.java)
        if (result.status == 200 ) {
            val ins = result.entityInputStream
            ins.use { return mapper.readTree(ins) }
        } else {
            return null
        }
    }

    fun getItem(url: String): JsonNode? {
        return getItem(getJSON(url))
    }

    fun getItem(json: JsonNode?): JsonNode? {
        if (json != null) {
            val items = json.get("items")
            if (items != null) {
                if (items.isArray) {
                    // Exactly one element is required: an empty array or two matches both yield
                    // null, leaving the station unresolved.
                    if (items.size() == 1) {
                        return items.get(0)
                    } else {
                        return null // ambiguous match
                    }
                } else {
                    return items
                }
            }
        }
        return null
    }

    fun resolveByLocation(station: StationMapping): StationMapping {
        if (station.stationReference == null) {
            // Easting and northing must be non-null here, since the !! assertions throw otherwise;
            // they are converted to latitude and longitude for the query.
            val point = GeoPoint.fromEastingNorthing(station.easting!!, station.northing!!)
            val item = getItem("http://environment.data.gov.uk/flood-monitoring/id/stations?lat=${point.lat}&long=${point.lon}&dist=0.1")
            if (item != null) {
                val ref = item.get("stationReference").asText()
                log.info("Resolved ${station.label}(${station.wiskiID}) to ${item.get("label").asText()}($ref) based on location")
                return station.copy(stationReference = ref)
            }
        }
        return station
    }

    fun resolveByWiskiID(station: StationMapping): StationMapping {
        if (station.stationReference == null) {
            val item = getItem("http://environment.data.gov.uk/flood-monitoring/id/stations?wiskiID=${station.wiskiID}")
            if (item != null) {
                val ref = item.get("stationReference").asText()
                log.info("Resolved ${station.label}(${station.wiskiID}) to ${item.get("label").asText()}($ref) based on wiskiID")
                return station.copy(stationReference = ref)
            }
        }
        return station
    }

    fun resolve(station: StationMapping): StationMapping {
        // The wiskiID lookup runs first. Each resolver returns the station unchanged once
        // stationReference is set, so the location query only runs when the ID lookup found
        // nothing.
        return resolveByLocation(resolveByWiskiID(station))
    }

}
