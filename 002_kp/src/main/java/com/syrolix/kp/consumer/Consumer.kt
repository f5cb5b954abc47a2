/*
 * Opens a Kafka consumer on partition 0 of one topic and passes it, with a processor, to
 * TopicConsumer to run. Records are parsed into DataMessages with the shared S3 helper.
 */
package com.syrolix.kp.consumer

import com.syrolix.kp.util.DataMessage
import com.syrolix.kp.util.S3Util
import java.util.Properties
import org.apache.kafka.clients.consumer.ConsumerConfig
import org.apache.kafka.clients.consumer.ConsumerRecord
import org.apache.kafka.clients.consumer.KafkaConsumer
import org.apache.kafka.common.TopicPartition
import org.apache.kafka.common.serialization.StringDeserializer
import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Component

/**
 * Reads messages from partition 0 of a topic and hands them to a processor.
 */
@Component
class Consumer(val s3Util: S3Util) {

    @Value("\${kafka.bootstrap-servers:localhost:9092}")
    var bootstrapServers: String = "localhost:9092"

    fun parseRecord(record: ConsumerRecord<String, String>): DataMessage = DataMessage.fromConsumerRecord(record, s3Util)

    fun consume(topic: String, consumerName: String?, processor: DataProcessor, offset: Long?) {
        val props = Properties()
        props[ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG] = bootstrapServers
        // Without a consumer name, every caller shares the group kp-consumer.
        props[ConsumerConfig.GROUP_ID_CONFIG] = consumerName ?: "kp-consumer"
        // With auto-commit off, the group's position moves only if something commits it.
        props[ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG] = "false"
        props[ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG] = StringDeserializer::class.java.name
        props[ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG] = StringDeserializer::class.java.name
        val kafkaconsumer = KafkaConsumer<String, String>(props)
        val partition = TopicPartition(topic, 0)
        // assign takes the partition directly, so there is no group rebalancing and other
        // partitions are never read.
        kafkaconsumer.assign(listOf(partition))
        // A given offset sets the start; without one, Kafka starts from the group's committed
        // offset or its reset policy.
        offset?.let { kafkaconsumer.seek(partition, it) }
        TopicConsumer(this, kafkaconsumer, processor).run()
    }
}
