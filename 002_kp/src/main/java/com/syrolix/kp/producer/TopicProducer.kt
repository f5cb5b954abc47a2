package com.syrolix.kp.producer

import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3
import com.amazonaws.services.s3.AmazonS3ClientBuilder
import com.syrolix.kp.util.DataMessage
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ThreadLocalRandom

/**
 * Implements the KP producer API to send tasks and, where necessary,
 * send data off to S3 and place the S3 location into the message
 */
class TopicProducer(
        val producer: KPProducer,
        val sender: MessageSender
) {

    val s3client: AmazonS3 by lazy { AmazonS3ClientBuilder.standard().withRegion(Regions.EU_WEST_1).build() }

    // ---- Axis of operation
    // 1. replace | addto_graph | delete_graph
    // 2. update | replace_resource | deleteResource | replace_row | replace_rowset
    // ----

    fun addToGraph(graph: String, source: Source) {
        send(Operation.addto_graph, graph, source)
    }

    fun replaceGraph(graph: String, source: Source) {
        send(Operation.replace_graph, graph, source)
    }

    fun deleteGraph(graph: String) {
        send(Operation.delete_graph, graph)
    }

    fun update(source: Source) {
        send(Operation.update, null, source)
    }

    fun update(scriptName: String, source: Source) {
        send(Operation.update, scriptName, source)
    }

    // Default graph is null
    fun replaceResource(uri: String, source: Source, graph: String? = null) {
        send(Operation.replace_resource, uri, source, graph)
    }

    // Do we need a graph specifier? Currently no.
    // The resource's statements are replaced by none
    fun deleteResource(uri: String) {
        send(Operation.replace_resource, uri, StringSource(""))
    }

    // Key: the identifying uri, Source: the content
    fun replaceRow(uri: String, source: Source) {
        send(Operation.replace_row, uri,  source)
    }

    // Key: the collection uri, Source: the content
    fun replaceRowset(uri: String?, source: Source) {
        send(Operation.replace_rowset, uri,  source)
    }


    // --- Versions where the object is yet to be serialized
    fun replaceRow(uri: String, value: Any) {
        send(Operation.replace_row, uri,  makeRowSource(value))
    }

    fun replaceRowset(uri: String?, values: Collection<Any>) {
        send(Operation.replace_rowset, uri,  makeRowsetSource(values))
    }

    // special case
    fun send(op: Operation, key: String?) {
        // Key-only operations still send a source, with empty content.
        this.send(op, key, StringSource(""))
    }

    fun send(op: Operation, key: String?, source: Source, graph: String? = null) {
        // Content larger than producer.maxPayload is uploaded to S3 instead of being sent inline.
        val useS3 = source.isLargerThan( producer.maxPayload)
        val msg: DataMessage
        if (useS3) {
            val location = uploadToS3(source)
            // Only the S3 location goes in the message, keeping the original content type; the
            // final flag is true only on this path.
            msg = DataMessage(op, key, StringSource(location, source.contentType), 0, graph, true)
        } else {
            msg = DataMessage(op, key, source, 0, graph, false)
        }
        sender.send(msg)
    }

    fun uploadToS3(source: Source): String {
        return producer.s3Util.uploadToS3( producer.s3bucket,  makeS3Key(), source, producer.s3compress)
    }

    fun makeS3Key(): String {
        // One Date feeds both parts, so the date and time come from the same instant.
        val timestamp = Date()
        // New formatters per call avoid sharing SimpleDateFormat, which is not thread-safe; both
        // use the default time zone.
        val date = SimpleDateFormat("yyyy-MM-dd").format(timestamp)
        val time = SimpleDateFormat("HH-mm-ss_SSS").format(timestamp)
        // The range is 0 to 99998; it separates keys made in the same millisecond, but collisions
        // remain possible.
        val disambig = ThreadLocalRandom.current().nextInt(0, 99999)
        return "${ producer.s3root}/$date/data-$time-$disambig"
    }


    companion object {
        val mapper = ObjectMapper(YAMLFactory())

        fun makeRowSource(value: Any): StringSource {
            val s = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(value)
            return StringSource(s, Source.yamlMediaType)
        }

        fun makeRowsetSource(values: Collection<Any>): Source {
            val writer = mapper.writerWithDefaultPrettyPrinter()
            val docs = StringBuffer()
            // Jackson's YAML writer starts each value with a "---" marker by default, so the
            // concatenation is a multi-document stream; an empty collection gives empty content.
            for (o in values) {
                val s = writer.writeValueAsString(o)
                docs.append(s)
            }
            return StringSource(docs.toString(), Source.yamlMediaType)
        }
    }

}
