@file:JvmName("SourceKt")

package com.syrolix.kp.producer

import java.io.ByteArrayOutputStream
import org.apache.jena.rdf.model.Model
import org.apache.jena.riot.Lang
import org.apache.jena.riot.RDFDataMgr

fun Model.asTurtle(): String {
    val out = ByteArrayOutputStream()
    RDFDataMgr.write(out, this, Lang.TURTLE)
    return out.toString("UTF-8")
}
