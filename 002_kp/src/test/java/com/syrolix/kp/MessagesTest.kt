/*
 * Tests message round trips: the same three operations, published once to a dump file and replayed
 * and once to a Kafka topic and consumed, must reach the processor with equal operation, target,
 * graph, content type and data. A further test makes a processor fail on its second record across
 * two partitions and checks which offsets were committed, and the last checks that a record
 * without an operation header is refused.
 */
package com.syrolix.kp

import com.syrolix.kp.consumer.Consumer
import com.syrolix.kp.consumer.DataProcessor
import com.syrolix.kp.consumer.ReplayMessages
import com.syrolix.kp.consumer.TopicConsumer
import com.syrolix.kp.producer.KPProducer
import com.syrolix.kp.producer.Operation
import com.syrolix.kp.producer.StringSource
import com.syrolix.kp.producer.TopicProducer
import com.syrolix.kp.util.DataMessage
import com.syrolix.kp.util.S3Util
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.apache.kafka.clients.admin.Admin
import org.apache.kafka.clients.admin.NewTopic
import org.apache.kafka.clients.consumer.ConsumerRecord
import org.apache.kafka.clients.consumer.KafkaConsumer
import org.apache.kafka.clients.producer.ProducerRecord
import org.apache.kafka.common.TopicPartition
import org.apache.kafka.common.serialization.StringDeserializer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class MessagesTest {
    val s3Util = S3Util()

    /**
     * A data class, so the expected list compares field by field.
     */
    data class Seen(val op: Operation, val target: String?, val graph: String?, val contentType: String, val data: String)

    fun seen(msg: DataMessage) = Seen(msg.op, msg.target, msg.graph, msg.source.contentType, msg.source.data)

    /**
     * The order of these calls is the order of expected.
     */
    fun publish(producer: TopicProducer) {
        producer.replaceResource("http://example.com/s1", StringSource("<http://example.com/s1> a <http://example.com/T> .\n"), "http://example.com/graph")
        producer.replaceRow("http://example.com/r1", mapOf("uri" to "http://example.com/r1", "label" to "it's one"))
        producer.deleteGraph("http://example.com/old")
    }

    /**
     * The row's map comes back as YAML with quoted strings, and delete_graph carries empty Turtle
     * data.
     */
    val expected = listOf(
        Seen(Operation.replace_resource, "http://example.com/s1", "http://example.com/graph", "text/turtle", "<http://example.com/s1> a <http://example.com/T> .\n"),
        Seen(Operation.replace_row, "http://example.com/r1", null, "text/yaml", "---\nuri: \"http://example.com/r1\"\nlabel: \"it's one\"\n"),
        Seen(Operation.delete_graph, "http://example.com/old", null, "text/turtle", ""))

    @Test
    fun `dumped messages replay with the same fields`(@TempDir dir: File) {
        val dump = File(dir, "dump.yaml")
        // use closes the stream before replay reads the file.
        FileOutputStream(dump).use { publish(KPProducer(s3Util).dumpProducerFor(it)) }

        val replayed = mutableListOf<Seen>()
        ReplayMessages(s3Util).consume(dump.path, object : DataProcessor {
            override fun process(msg: DataMessage) { replayed += seen(msg) }
        })
        assertEquals(expected, replayed)
    }

    @Test
    fun `messages sent to a topic reach the processor`() {
        // A fresh topic for each run keeps earlier messages out.
        val topic = "kp-test-${System.nanoTime()}"
        publish(KPProducer(s3Util).producerFor(topic))

        val received = LinkedBlockingQueue<Seen>()
        val consumer = Consumer(s3Util)
        // consume is left running on a daemon thread, which does not hold the JVM open after the
        // test.
        val thread = Thread {
            consumer.consume(topic, "kp-test", object : DataProcessor {
                override fun process(msg: DataMessage) { received += seen(msg) }
            }, 0L)
        }
        thread.isDaemon = true
        thread.start()
        // Each poll waits up to 60 seconds and gives null on timeout, which fails the comparison.
        assertEquals(expected, List(expected.size) { received.poll(60, TimeUnit.SECONDS) })
    }

    @Test
    fun `a consumer that dies in a later partition has committed only the partitions it processed`() {
        val topic = "kp-test-${System.nanoTime()}"
        val props = mapOf<String, Any>("bootstrap.servers" to "localhost:9092", "group.id" to "kp-test", "auto.offset.reset" to "earliest",
            "key.deserializer" to StringDeserializer::class.java, "value.deserializer" to StringDeserializer::class.java)
        Admin.create(props).use { it.createTopics(listOf(NewTopic(topic, 2, 1))).all().get() }
        val record = DataMessage(Operation.update, null, StringSource("")).asProducerRecord(topic)
        // The same record goes once to each partition, and get waits for each send to be
        // acknowledged.
        for (p in 0..1) KPProducer(s3Util).kafkaProducer.send(ProducerRecord(topic, p, record.key(), record.value(), record.headers())).get()

        val partitions = setOf(TopicPartition(topic, 0), TopicPartition(topic, 1))
        KafkaConsumer<String, String>(props).use { kafka ->
            kafka.assign(partitions)
            class Died : Error()
            var processed = 0
            assertThrows<Died> {
                TopicConsumer(Consumer(s3Util), kafka, object : DataProcessor {
                    // The first record passes, since 0 > 0 is false; the second throws and ends
                    // run.
                    override fun process(msg: DataMessage) { if (processed++ > 0) throw Died() }
                }).run()
            }
            // committed maps a partition with no commit to null, which mapNotNull drops, so a
            // single offset of 1 means one partition was committed just past its only record.
            assertEquals(listOf(1L), kafka.committed(partitions).values.mapNotNull { it?.offset() })
        }
    }

    @Test
    fun `a record with no operation header is refused`() {
        // The key names an operation but there are no headers, and that alone must be refused.
        val record = ConsumerRecord("t", 0, 0L, "replace_row x", "data")
        assertThrows<IllegalArgumentException> { DataMessage.fromConsumerRecord(record, s3Util) }
    }
}
