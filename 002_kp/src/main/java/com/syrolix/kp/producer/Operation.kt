/*
 * Lists the message operations and turns one, with its target and source, into Kafka headers and a
 * record key.
 */
package com.syrolix.kp.producer

import org.apache.kafka.common.header.Header

/**
 * The operations carried by KP messages, with the Kafka headers and key that describe them.
 */
enum class Operation {
    addto_graph, replace_graph, delete_graph, update, replace_resource, replace_row, replace_rowset;

    fun makeHeaders(target: String?, source: Source): List<Header> {
        // Operation and content-type headers are always present; the target header is added only
        // when there is a target.
        val headers = mutableListOf<Header>(OpHeader(OPERATION_HEADER, name), OpHeader(CONTENT_TYPE_HEADER, source.contentType))
        target?.let { headers += OpHeader(TARGET_HEADER, it) }
        return headers
    }

    /**
     * The key is the name, a space and the target, so a null target gives "delete_graph " with a
     * trailing space.
     */
    fun makeKey(target: String?) = "$name ${target ?: ""}"

    companion object {
        const val OPERATION_HEADER = "operation"
        const val TARGET_HEADER = "target"
        const val CONTENT_TYPE_HEADER = "content-type"
        const val GRAPH_HEADER = "graph"
        const val LOCATION_HEADER = "location"
        const val LOCATION_S3 = "s3"

        val s3LocationHeader = OpHeader(LOCATION_HEADER, LOCATION_S3)
    }
}
