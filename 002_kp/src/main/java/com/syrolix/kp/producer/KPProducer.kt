/*
 * Holds Kafka, payload and S3 settings and builds TopicProducers over two senders: one publishing
 * to a Kafka topic, and one writing YAML documents through DumpMessages.
 */
package com.syrolix.kp.producer

import com.syrolix.kp.consumer.DumpMessages
import com.syrolix.kp.util.DataMessage
import com.syrolix.kp.util.S3Util
import java.io.OutputStream
import java.util.Properties
import org.apache.kafka.clients.producer.KafkaProducer
import org.apache.kafka.clients.producer.ProducerConfig
import org.apache.kafka.common.serialization.StringSerializer
import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Component

/**
 * Makes TopicProducers that publish to Kafka topics or to YAML dump files.
 * Messages whose data is larger than maxPayload go through S3.
 */
@Component
class KPProducer(val s3Util: S3Util) {

    @Value("\${kafka.bootstrap-servers:localhost:9092}")
    var bootstrapServers: String = "localhost:9092"

    @Value("\${kafka.max-payload:900000}")
    var maxPayload: Int = 900000

    @Value("\${s3.bucket:kp-data}")
    var s3bucket: String = "kp-data"

    @Value("\${s3.root:kp}")
    var s3root: String = "kp"

    @Value("\${s3.compress:true}")
    var s3compress: Boolean = true

    /**
     * Made on first use rather than at construction, so it reads bootstrapServers after the
     * injected value is set; one producer is shared by every topic sender.
     */
    val kafkaProducer: KafkaProducer<String, String> by lazy {
        val props = Properties()
        props[ProducerConfig.BOOTSTRAP_SERVERS_CONFIG] = bootstrapServers
        props[ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG] = StringSerializer::class.java.name
        props[ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG] = StringSerializer::class.java.name
        KafkaProducer<String, String>(props)
    }

    fun producerFor(topic: String) = TopicProducer(this, object : MessageSender {
        override fun send(msg: DataMessage) {
            // get blocks until the broker acknowledges the record, so each send finishes, or
            // throws, before the next starts.
            kafkaProducer.send(msg.asProducerRecord(topic)).get()
        }
    })

    fun dumpProducerFor(out: OutputStream) = TopicProducer(this, YamlMessageSender(DumpMessages(out)))
}
