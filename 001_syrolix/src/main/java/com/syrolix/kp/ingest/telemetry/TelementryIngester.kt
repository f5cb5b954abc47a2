/*
 * Turns a telemetry file into published RDF metadata and data. ingest hands the file to a
 * TelemetryParser, which calls back with each measure's header info and its data rows. For each
 * header, ingestMeasureHeader builds a Jena model describing the measure and its station, then
 * sends it to the metadata producer keyed by the measure's URI. Unless metadataOnly is set, the
 * rows go through a BatchIngester to the data producer. Extra unit, datum type and type links come
 * from YAML lookup tables, and the sampling period is converted to seconds with two regex
 * patterns.
 */
package com.syrolix.kp.ingest.telemetry

import com.syrolix.json.JsonUtil
import com.syrolix.kp.ingest.util.BatchIngester
import com.syrolix.kp.ingest.util.model
import com.syrolix.kp.ingest.util.namespace
import com.syrolix.kp.ingest.util.resource
import com.syrolix.kp.producer.ModelSource
import com.syrolix.kp.producer.TopicProducer
import com.syrolix.vocabs.Rt
import com.syrolix.vocabs.SKOS
import org.apache.jena.atlas.json.JsonObject
import org.apache.jena.rdf.model.Model
import org.apache.jena.rdf.model.Property
import org.apache.jena.rdf.model.Resource
import org.apache.jena.rdf.model.ResourceFactory
import org.apache.jena.vocabulary.RDF
import org.apache.jena.vocabulary.RDFS
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.stereotype.Component
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.util.regex.Pattern

@Component
class TelementryIngester(

    // Producer used for data publication
    val producer: TopicProducer,

    // Producer used for metadata publication
    val metadataProducer: TopicProducer,

    // Name of the graph for metadata publication
    val metadataGraph: String,

    // Name of the file to store parsing status
    val statusFile: String,

    // Batch size to use for ingestion
    val batchsize: Long = 1
) {

    /**
     * Both patterns are used with matches(), so the whole period string must fit: "15 min" matches
     * here, while "15 mins" matches neither pattern.
     */
    val MIN_PATTERN = Pattern.compile("([\\d]+) min");
    val HOUR_PATTERN = Pattern.compile("([\\d]+) h");

    /**
     * The parser is created from statusFile, and it is closed only after parseTelemetry returns.
     */
    fun ingest(datafile: File, metadataOnly: Boolean = false) {
        val parser = TelemetryParser(statusFile)

        parser.parseTelemetry(datafile.path) { measureInfo, data ->
            ingestMeasureHeader(measureInfo)
            // Metadata for the measure is published either way; only the rows are skipped when
            // metadataOnly is true.
            if ( !metadataOnly ) {
                // A new BatchIngester is made for each measure, so batches of up to batchsize are
                // formed within one measure's rows.
                BatchIngester(producer, batchsize)
                    .ingest(data.asSequence()) {it}
            }
        }

        parser.close()
    }


    /**
     * Returns the measure id, which ingest does not use.
     */
    fun ingestMeasureHeader(measureInfo: MeasureInfo): String {
        val measureReference = measureInfo.id
        // This URI is both the subject of the measure and the key passed to replaceResource below.
        val measureURI = "$URL_ROOT/measures/$measureReference"
        val mmodel = model {
            initNamespaces(this)
            val stationReference = measureInfo.stationInfo.stationReference
            // The station resource only gets the rt:measures link back to this measure, and then
            // serves as the object of rt:station.
            val station = resource("$URL_ROOT/stations/$stationReference") {
                this += "rt:measures" to resource(measureURI)
            }

            val measure = resource(measureURI) {
                this += RDF.type to resource("rt:${measureInfo.parameter}")
                this += RDF.type to resource("rt:Measure")
                this += RDF.type to resource("core:TimeSeries")
                this += SKOS.notation to measureReference
                this += "rt:stationReference" to stationReference
                this += "rt:station" to station
                this += "core:inDataset" to resource("${REFSET_URL}HydrologyDataset")
                this += RDFS.label to "Measured ${measureInfo.parameterString} ${measureInfo.period} timeseries for ${measureInfo.stationInfo.stationName}"
                this += "rt:parameter" to measureInfo.parameterString
                this += "rt:parameterName" to measureInfo.parameter
                this += "core:observationType" to resource("core:Measured")

                // Picks the observed property from the raw parameter name, for example "Rainfall"
                // gives op:rainfall; any unlisted name falls to the else branch.
                val s = when (measureInfo.parameter) {
                    "Flow" -> "op:waterFlow"
                    "Rainfall" -> "op:rainfall"
                    "Water Level" -> "op:waterLevel"
                    else -> "op:uknown"
                }

                this += "core:observedProperty" to resource(s)

                this += "rt:unitName" to measureInfo.units
                this += "rt:valueType" to measureInfo.dataType.toLowerCase()
                this += "core:valueStatistic" to resource("core:mean")
            }

            // Both unit and datum type are looked up with the units string as the key, so one unit
            // value can yield both links.
            measure.res.addMappedProperty(Rt.unit, measureInfo.units, unitMap)
            measure.res.addMappedProperty(Rt.datumType, measureInfo.units, datumTypeMap)
            measure.res.addMappedProperty(RDF.type, measureInfo.parameter, parameterMap)

            // TODO check if it's better to parse the period as units, and set value as integer in seconds
            val period = measureInfo.getPeriod()
            // At most one pattern can match. "1 h" gives 1 * 3600 = 3600 seconds and "15 min"
            // gives 15 * 60 = 900; a period in any other form adds no rt:period.
            measure.res.addPeriod(HOUR_PATTERN, period, 60 * 60)
            measure.res.addPeriod(MIN_PATTERN, period, 60)
        }

        // TODO how to avoid re-posting metadata on every measure?
        metadataProducer.replaceResource(measureURI, ModelSource(mmodel), metadataGraph)

        return measureReference;
    }

    // Adds the period in seconds when the value matches the pattern
    fun Resource.addPeriod(pattern: Pattern, value: String, multiplier: Int) {
        val matcher = pattern.matcher(value)
        if (matcher.matches()) {
            val period = Integer.parseInt(matcher.group(1)) * multiplier
            addLiteral(Rt.period, period)
        }
    }

    /**
     * Adds nothing when value is null or absent from the map; otherwise the mapped string becomes
     * the URI of the object resource.
     */
    fun Resource.addMappedProperty(property: Property, value: String?, map: JsonObject) {
        if ( value != null ) {
            val v = map.get(value)
            if ( v != null ) {
                this.addProperty(property, ResourceFactory.createResource(v.asString.value()))
            }
        }
    }

    /**
     * Registers the prefixes that the short names such as rt:, core: and op: used in
     * ingestMeasureHeader depend on.
     */
    fun initNamespaces(model: Model): Model = with(model) {
        namespace("rt", "http://environment.data.gov.uk/flood-monitoring/def/core/")
        namespace("core", "http://environment.data.gov.uk/reference/def/core/")
        namespace("spatial", "http://data.ordnancesurvey.co.uk/ontology/spatialrelations/")
        namespace("geo", "http://www.w3.org/2003/01/geo/wgs84_pos#")
        namespace("owl", "http://www.w3.org/2002/07/owl#")
        namespace("op", OP_URL)
    }

    companion object {
        val log: Logger = LoggerFactory.getLogger(TelementryIngester::class.java)

        const val URL_ROOT = "http://environment.data.gov.uk/hydrology/id"
        const val OP_URL = "http://environment.data.gov.uk/reference/def/op/"
        const val REFSET_URL = "http://environment.data.gov.uk/reference/set/"

        /**
         * The tables are loaded once when the companion object is initialised: each classpath YAML
         * file becomes a JSON object keyed by the raw field value.
         */
        val datumTypeMap = loadMap("/maps/datumTypeMap.yaml")
        val parameterMap = loadMap("/maps/parameterMap.yaml")
        val unitMap = loadMap("/maps/unitMap.yaml")

        private fun loadMap(resourceName: String): JsonObject {
            val ins = javaClass.getResourceAsStream(resourceName)
            return JsonUtil.asJson(Yaml().load(ins)) as JsonObject
        }
    }

}
