/*
 * Defines a closeable payload that reports its size, content type and data, with a default gzip
 * conversion, plus an extension rendering an RDF model as Turtle text.
 */
package com.syrolix.kp.producer

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.GZIPOutputStream
import org.apache.jena.rdf.model.Model
import org.apache.jena.riot.Lang
import org.apache.jena.riot.RDFDataMgr

interface Source: Closeable {
    val contentType: String
    fun isLargerThan(size: Int): Boolean
    fun length(): Long
    fun getDataStream(): InputStream
    val data: String
    override fun close()

    fun compressed(): Source {
        val compressed: ByteArrayOutputStream = ByteArrayOutputStream()
        val compressWriter: OutputStream = GZIPOutputStream(compressed)
        this.getDataStream().copyTo(compressWriter)
        // Closing the gzip writer flushes its trailer before the bytes are taken; this source is
        // then closed, so callers must not read it again.
        compressWriter.close()
        close()
        val bs = compressed.toByteArray()
        return ByteArraySource(bs)
    }

    companion object {
        val yamlMediaType = "text/yaml"
    }
}

fun Model.asTurtle(): String {
    val out = ByteArrayOutputStream()
    RDFDataMgr.write(out, this, Lang.TURTLE)
    return out.toString("UTF-8")
}
