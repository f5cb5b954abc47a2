/*
 * Wraps one Jena resource so builder blocks can add properties with +=: keys are prefixed names or
 * Property objects, asRDFNode converts the values, and the small factory methods build typed
 * literals to pass as values.
 */
package com.syrolix.kp.ingest.util

import com.syrolix.util.EpiException

import org.apache.jena.datatypes.xsd.XSDDatatype
import org.apache.jena.rdf.model.Model
import org.apache.jena.rdf.model.Property
import org.apache.jena.rdf.model.RDFNode
import org.apache.jena.rdf.model.ResourceFactory

class RESOURCE (model: Model, url: String) {
    /**
     * expandPrefix uses the model's registered prefixes, so skos:x becomes a full URI; a name with
     * no known prefix is kept as written.
     */
    val res = model.createResource(model.expandPrefix(url))

    /**
     * Any other value type, such as Int or Long, throws, so wrap it with long or integer first; a
     * Double of 2.5 becomes the decimal literal 2.500000.
     */
    fun asRDFNode(value: Any): RDFNode = when (value) {
        is String -> ResourceFactory.createPlainLiteral(value)
        is RDFNode -> value
        is RESOURCE -> value.res
        is Double -> ResourceFactory.createTypedLiteral(String.format("%.6f", value), XSDDatatype.XSDdecimal)
        else -> throw EpiException("Didn't recognize ${value} as a legal property value")
    }

    operator fun String.plusAssign(value: Any?) {
        val prop = ResourceFactory.createProperty(res.model.expandPrefix(this))
        // A null value adds nothing, so optional fields can be assigned without checks.
        if (value != null) res.addProperty(prop, asRDFNode(value))
    }

    operator fun Property.plusAssign(value: Any?) {
        if (value != null) res.addProperty(this, asRDFNode(value))
    }

    operator fun plusAssign(pair: Pair<Any, Any?>) {
        val (key, value) = pair
        if (key is Property) key.plusAssign(value) else key.toString().plusAssign(value)
    }

    fun en (text: String)       = ResourceFactory.createLangLiteral(text, "en")
    fun long (text: String)     = ResourceFactory.createTypedLiteral(text, XSDDatatype.XSDlong)
    fun long(value: Long)       = ResourceFactory.createTypedLiteral(value)
    fun decimal (text: String)  = ResourceFactory.createTypedLiteral(text, XSDDatatype.XSDdecimal)
    fun integer (text: String)  = ResourceFactory.createTypedLiteral(text, XSDDatatype.XSDinteger)
    fun dateTime (text: String) = ResourceFactory.createTypedLiteral(text, XSDDatatype.XSDdateTime)
    fun date (text: String)     = ResourceFactory.createTypedLiteral(text, XSDDatatype.XSDdate)

    /**
     * Create a resource within the same model as this resource
     */
    fun resource(url: String) = res.model.createResource(res.model.expandPrefix(url))
}
