/*
 * Builds a Jena model through Kotlin builder blocks: model registers common vocabulary prefixes
 * and then runs the block, where resource wraps a URI in RESOURCE and applies a nested block to
 * it.
 */
package com.syrolix.kp.ingest.util

import org.apache.jena.rdf.model.Model
import org.apache.jena.rdf.model.ModelFactory
import org.apache.jena.vocabulary.OWL
import org.apache.jena.vocabulary.XSD

fun model(init: Model.() -> Unit): Model {
    val m = ModelFactory.createDefaultModel()
    m.namespace("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
    m.namespace("rdfs", "http://www.w3.org/2000/01/rdf-schema#")
    m.namespace("owl", OWL.getURI())
    m.namespace("xsd", XSD.getURI())
    m.namespace("skos", "http://www.w3.org/2004/02/skos/core#")
    m.namespace("dct", "http://purl.org/dc/terms/")
    // Prefixes are set first so the block can write names like skos:Concept.
    m.init()
    return m
}

fun Model.namespace ( prefix: String, url: String ) = this.setNsPrefix(prefix, url)

fun Model.resource(url: String, init: RESOURCE.() -> Unit) = RESOURCE(this, url).apply { init() }
fun Model.resource(resource: RESOURCE, init: RESOURCE.() -> Unit) = resource.apply { init() }
