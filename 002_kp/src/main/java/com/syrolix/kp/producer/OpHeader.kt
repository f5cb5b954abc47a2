package com.syrolix.kp.producer

import org.apache.kafka.common.header.Header
import java.nio.charset.StandardCharsets

/** A Kafka header holding a string value */
class OpHeader(private val name: String, private val text: String) : Header {
    override fun key() = name

    override fun value(): ByteArray = text.toByteArray(StandardCharsets.UTF_8)
}
