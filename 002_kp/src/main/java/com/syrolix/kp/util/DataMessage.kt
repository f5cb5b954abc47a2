package com.syrolix.kp.util

import com.syrolix.kp.producer.OpHeader
import com.syrolix.kp.producer.Operation
import com.syrolix.kp.producer.Source
import com.syrolix.kp.producer.StringSource

import java.nio.charset.StandardCharsets

import org.apache.kafka.clients.consumer.ConsumerRecord
import org.apache.kafka.clients.producer.ProducerRecord

/**
 * Representation of a message off the data topic.
 * Includes the payload data and a selection of the message headers that we understand.
 */
data class DataMessage(
        val op: Operation,
        val target: String?,
        val source: Source,
        var offset: Long = 0,
        val graph: String? = null,
        val onS3: Boolean = false
) {
    /**
     * Create a ProducerRecord containing this message, for pushing out to another topic
     */
    fun asProducerRecord(topic: String): ProducerRecord<String, String> {
        var headers = op.makeHeaders(target, source)
        graph?.let { headers += OpHeader(Operation.GRAPH_HEADER, graph) }
        if (onS3) {
            headers += Operation.s3LocationHeader
        }
        return ProducerRecord(topic, 0, op.makeKey(target), source.data, headers)
    }

    companion object {
        /**
         * Create a DataMessage from a ConsumerRecord
         */
        fun fromConsumerRecord(record: ConsumerRecord<String, String>, s3Util: S3Util): DataMessage {
            fun ConsumerRecord<String, String>.getHeader(key: String): String? {
                return this.headers().lastHeader(key)?.value()?.let { String( it, StandardCharsets.UTF_8 )}
            }

            // Get operation
            val opName = record.getHeader(Operation.OPERATION_HEADER)
            if (opName != null) {
                val op = Operation.valueOf(opName)
                // Get headers and data location
                val location = record.getHeader(Operation.LOCATION_HEADER)
                val targetHeader = record.getHeader(Operation.TARGET_HEADER) ?: record.key().replace("[\\w]* (.*)".toRegex(), "$1")
                val contentType = record.getHeader(Operation.CONTENT_TYPE_HEADER) ?: "text/turtle"
                // Create a data Source object
                // Content can come from either Kafka or S3
                val graph = record.getHeader(Operation.GRAPH_HEADER)
                val source = if (location == Operation.LOCATION_S3) s3Util.downloadFromS3(record.value())
                else StringSource(record.value(), contentType)
                // Return data
                return DataMessage(op, targetHeader, source, record.offset(), graph)
            } else {
                throw IllegalArgumentException("No operation defined")
            }
        }
    }
}
