package com.syrolix.kp.producer

import java.io.ByteArrayInputStream
import org.apache.jena.rdf.model.Model

/** A Jena Model sent as Turtle */
class ModelSource(val model: Model) : LazyStreamSource({ ByteArrayInputStream(model.asTurtle().toByteArray(Charsets.UTF_8)) }, "text/turtle")
