/*
 * Reads WISKI time-series export files and publishes each series in three steps: station and
 * measure descriptions as RDF to the metadata graph, a reference row for the station, then the
 * individual values as data entries. For each series the header is resolved through the mapper;
 * ingestHeaderMetadata runs first because the measure slug it returns is the key that ingestData
 * stamps on every value. Only the "Flow" parameter is handled; any other parameter throws
 * EpiException before that series' reference row or values are written.
 */
package com.syrolix.kp.ingest.wiski

import com.syrolix.geo.GeoPoint
import com.syrolix.geo.OsGridRef
import com.syrolix.kp.ingest.util.BatchIngester
import com.syrolix.kp.ingest.util.model
import com.syrolix.kp.ingest.util.namespace
import com.syrolix.kp.ingest.util.resource
import com.syrolix.kp.ingest.util.RESOURCE
import com.syrolix.kp.producer.ModelSource
import com.syrolix.kp.producer.TopicProducer
import com.syrolix.util.EpiException
import com.syrolix.vocabs.SKOS
import java.io.File
import java.math.BigDecimal
import org.apache.jena.rdf.model.Model
import org.apache.jena.vocabulary.OWL
import org.apache.jena.vocabulary.RDF
import org.apache.jena.vocabulary.RDFS
import org.slf4j.LoggerFactory
import org.springframework.stereotype.Component
import kotlin.text.Regex

/**
 * Station and measure metadata go to metadataProducer, while values go to producer in batches of
 * batchsize; parseValidityFlags is passed straight to the file parser.
 */
@Component
class WISKIIngester(
    val producer: TopicProducer,
    val metadataProducer: TopicProducer,
    val mapper: WISKIMapper,
    val metadataGraph: String,
    val batchsize: Long = 1L,
    val parseValidityFlags: Boolean = true
    ) {

    fun ingest(datafile: File, metadataOnly: Boolean = false) {
        // The callback runs once for each series found in the file, and ts is closed only after
        // all three publishing steps for it have returned.
        WISKITimeSeries.processAll(datafile, parseValidityFlags) {
            entry, ts ->
            val station = StationMapping.fromWiskiHeaders(ts.header)
            log.info("Processing ${station.wiskiID}")
            val measureReference = ingestHeaderMetadata(ts)
            ingestReferenceData(ts)
            // With metadataOnly set, the station, measure and reference row are still replaced;
            // only the values are skipped.
            if (! metadataOnly) {
                ingestData(ts, measureReference)
            }
            ts.close()
        }
    }

    private fun ingestHeaderMetadata(ts: WISKITimeSeries): String {
        val header = mapper.resolve(ts.header)
        var station: RESOURCE? = null
        var measure: RESOURCE? = null
        // A WGS84 point is derived only when both easting and northing are present, so geo:lat and
        // geo:long are omitted for stations without grid coordinates.
        val point = if (header.easting != null && header.northing != null) GeoPoint( OsGridRef(header.easting, header.northing) ) else null
        when (header.parameter) {
            "Flow" -> {
                // For example, id 123 with period 900 gives "123-flow-m-900-m3s-qualified", which
                // serves as both the measure's notation and the last path segment of its URI.
                val idslug = "${header.id}-flow-m-${header.period}-m3s-qualified"
                val measureURI = "${URL_ROOT}/measures/${idslug}"
                val model = model {
                    initNamespaces()

                    // The station links to the measure URI before the measure model exists; the
                    // measure model below links back through rt:station.
                    station = resource("$URL_ROOT/stations/${header.id}") {
                        RDF.type += resource("rt:Station")
                        RDF.type += resource("core:SamplingLocation")
                        RDFS.label += header.label
                        "spatial:easting" += header.easting?.let { integer("$it") }
                        "spatial:northing" += header.northing?.let { integer("$it") }
                        "rt:riverName" += header.river
                        "rt:stationReference" += header.stationReference
                        "rt:wiskiID" += header.wiskiID
                        "rt:RLOIid" += header.rloiID
                        SKOS.notation += header.id
                        "rt:gridReference" += header.gridReference
                        "geo:lat" += point?.lat
                        "geo:long" += point?.lon
                        "rt:measures" += resource(measureURI)
                        "core:inSet" += resource("${REFSET_URL}HydroMonitoringStation")
                        OWL.sameAs += header.stationReference?.let { resource("http://environment.data.gov.uk/flood-monitoring/id/stations/$it") }
                    }
                }
                // replaceResource swaps out the whole stored description of the station URI, so
                // re-ingesting a file overwrites rather than accumulates metadata.
                metadataProducer.replaceResource(station?.res?.uri!!, ModelSource(model), metadataGraph)
                val mmodel = model {
                    initNamespaces()
                    namespace("op", OP_URL)

                    // The station resource from the first model is reused here, so the station
                    // must be built before this model.
                    measure = resource(measureURI) {
                        RDF.type += resource("rt:Flow")
                        RDF.type += resource("rt:Measure")
                        RDF.type += resource("core:TimeSeries")
                        SKOS.notation += idslug
                        "rt:stationReference" += header.stationReference
                        "rt:station" += station
                        "rt:period" += integer("${header.period}")
                        "core:inDataset" += resource("${REFSET_URL}HydrologyDataset")
                        when (header.parameter) {
                            "Flow" -> {
                                RDFS.label += "Qualified daily mean flow timeseries for ${header.wiskiID}(${header.label})"
                                "rt:parameter" += "flow"
                                "rt:parameterName" += "Flow"
                                "core:observationType" += resource("core:Qualified")
                                "core:observedProperty" += resource("op:waterFlow")
                                "rt:unit" += resource("http://qudt.org/1.1/vocab/unit#CubicMeterPerSecond")
                                "rt:unitName" += "m3/s"
                                "rt:valueType" += "mean"
                                "core:valueStatistic" += resource("core:mean")
                            }
                            else -> {
                                throw EpiException("WIKSI parameter type ${header.parameter} not yet supported")
                            }
                        }
                    }
                }
                metadataProducer.replaceResource(measure?.res?.uri!!, ModelSource(mmodel), metadataGraph)
                // The slug, not the full measure URI, is returned and becomes measureReference on
                // every DataEntry.
                return idslug
            }
            else -> {
                throw EpiException("WIKSI parameter type ${header.parameter} not yet supported")
            }

        }
    }

    // Prefixes shared by the station and measure models

    fun Model.initNamespaces(): Model {
        this.namespace("rt", "http://environment.data.gov.uk/flood-monitoring/def/core/")
        this.namespace("core", "http://environment.data.gov.uk/reference/def/core/")
        this.namespace("spatial", "http://data.ordnancesurvey.co.uk/ontology/spatialrelations/")
        this.namespace("geo", "http://www.w3.org/2003/01/geo/wgs84_pos#")
        return this.namespace("owl", "http://www.w3.org/2002/07/owl#")
    }

    private fun ingestReferenceData(ts: WISKITimeSeries) {
        val header = mapper.resolve(ts.header)
        val uri = "${URL_ROOT}/stations/${header.id}"
        val entry = ReferenceEntry(
            id = header.id,
            uri = uri,
            label = header.label,
            wkb_geometry = if (header.easting != null && header.northing != null) "SRID=27700;POINT(${header.easting} ${header.northing})" else null
        )
        // The row is keyed by the same station URI used in the RDF, so both metadata views stay
        // aligned.
        metadataProducer.replaceRow(uri, entry)
    }

    private fun ingestData(ts: WISKITimeSeries, measureReference: String) {
        val ingester = BatchIngester(producer, batchsize)

        ingester.ingest(ts.valueSequence()) {
            // Quality, completeness and each quality code are always tagged; valid, invalid and
            // missing counts are added only when the parser supplied them.
            val meta = mutableListOf<String>()
            meta.add("quality=${it.qualityFlag}")
            meta.add("completeness=${it.completenessFlag}")
            it.qualityCodeFlags.forEach { meta.add("qcode=$it") }
            it.valid?.let { meta.add("valid=${it}") }
            it.invalid?.let { meta.add("invalid=${it}") }
            it.missing?.let { meta.add("missing=${it}") }
            DataEntry(
                timestamp = it.timestamp,
                date = it.timestamp.replace(Regex("T.*$"), ""),
                measureReference = measureReference,
                value = if (it.value == null) null else BigDecimal(it.value),
                meta = meta
            )
        }
    }

    companion object {
        val log = LoggerFactory.getLogger(WISKIIngester::class.java)
        /**
         * Station and measure URIs are built under this root as /stations/{id} and
         * /measures/{slug}.
         */
        const val URL_ROOT = "http://environment.data.gov.uk/hydrology/id"
        const val OP_URL = "http://environment.data.gov.uk/reference/def/op/"
        const val REFSET_URL = "http://environment.data.gov.uk/reference/set/"
    }
}
