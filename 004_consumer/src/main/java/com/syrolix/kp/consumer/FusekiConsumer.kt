/*
 * Applies each DataMessage to a Fuseki dataset over a fresh RDFConnection, choosing by operation
 * among load, put, delete and SPARQL update; other operations are only logged. RDF payloads are
 * parsed by content type, and the message's source is closed whether or not the operation
 * succeeds.
 */
package com.syrolix.kp.consumer

import com.syrolix.kp.producer.Operation
import com.syrolix.kp.util.DataMessage
import java.io.ByteArrayOutputStream
import org.apache.jena.rdf.model.Model
import org.apache.jena.rdfconnection.RDFConnection
import org.apache.jena.riot.Lang
import org.apache.jena.riot.RDFDataMgr
import org.apache.jena.riot.RDFLanguages
import org.apache.jena.riot.RDFParser
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Service

/**
 * Applies RDF operations to the configured Fuseki dataset.
 */
@Service
class FusekiConsumer : DataProcessor {

    @Value("\${fuseki.consumer.dataset}")
    lateinit var dataset: String

    override fun process(msg: DataMessage) {
        try {
            RDFConnection.connect(dataset).use { conn ->
                when (msg.op) {
                    // Requires a target; a null one fails at !! before any update is sent.
                    Operation.replace_resource -> conn.update(replaceResource(msg.target!!, msg.graph, parse(msg)))
                    Operation.addto_graph -> conn.load(msg.target, parse(msg))
                    Operation.replace_graph -> conn.put(msg.target, parse(msg))
                    Operation.delete_graph -> conn.delete(msg.target)
                    // The data itself is the SPARQL Update text.
                    Operation.update -> conn.update(msg.source.data)
                    else -> logger.info("Skipping non-RDF operation")
                }
            }
        } finally {
            msg.source.close()
        }
    }

    // The data's content type says how to parse it
    fun parse(msg: DataMessage): Model =
        RDFParser.source(msg.source.getDataStream()).lang(RDFLanguages.contentTypeToLang(msg.source.contentType) ?: Lang.TURTLE).toModel()

    // Replace the resource's statements in the graph (the default graph when there is none) by the given ones
    fun replaceResource(uri: String, graph: String?, model: Model): String {
        // The model is serialized as N-Triples, whose lines are valid inside INSERT DATA.
        val triples = ByteArrayOutputStream().also { RDFDataMgr.write(it, model, Lang.NTRIPLES) }.toString(Charsets.UTF_8)
        fun inGraph(pattern: String) = if (graph == null) pattern else "GRAPH <$graph> { $pattern }"
        return "DELETE WHERE { ${inGraph("<$uri> ?p ?o")} } ;\nINSERT DATA { ${inGraph(triples)} }"
    }

    companion object {
        val logger = LoggerFactory.getLogger(FusekiConsumer::class.java)
    }
}
