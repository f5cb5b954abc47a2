/*
 * Checks, with compression on and off, that a payload over maxPayload is stored in S3 and
 * referenced from the dump entry, that the object is gzip-encoded only when compressed, and that
 * replay gives back the original Turtle and content type.
 */
package com.syrolix.kp

import com.syrolix.kp.consumer.DataProcessor
import com.syrolix.kp.consumer.ReplayMessages
import com.syrolix.kp.producer.KPProducer
import com.syrolix.kp.producer.StringSource
import com.syrolix.kp.util.DataMessage
import com.syrolix.kp.util.S3Util
import java.io.File
import java.io.FileOutputStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.ValueSource
import org.junit.jupiter.api.io.TempDir

class S3MessagesTest {
    @TempDir
    lateinit var dir: File

    @ParameterizedTest
    @ValueSource(booleans = [true, false])
    fun `a large message goes through S3 and comes back whole`(compress: Boolean) {
        // The AWS SDK picks up credentials from these system properties.
        System.setProperty("aws.accessKeyId", "S3RVER")
        System.setProperty("aws.secretKey", "S3RVER")
        val s3Util = S3Util().apply { endpoint = "http://127.0.0.1:4569" }
        // A 100 byte limit is far below the 50-line Turtle, forcing the S3 path.
        val producer = KPProducer(s3Util).apply { maxPayload = 100; s3compress = compress }
        val turtle = (1..50).joinToString("") { "<http://example.com/s$it> <http://example.com/p> \"it's $it\" .\n" }

        val dump = File(dir, "dump.yaml")
        FileOutputStream(dump).use { producer.dumpProducerFor(it).replaceGraph("http://example.com/g", StringSource(turtle)) }
        val entry = org.yaml.snakeyaml.Yaml().load<Map<String, Any>>(dump.readText())
        assertEquals("s3", entry["location"])
        val (bucket, key) = s3Util.splitURL(entry["data"] as String)!!
        assertEquals(if (compress) "gzip" else null, s3Util.s3client.getObjectMetadata(bucket, key).contentEncoding)

        val replayed = mutableListOf<String>()
        ReplayMessages(s3Util).consume(dump.path, object : DataProcessor {
            override fun process(msg: DataMessage) { replayed += msg.source.contentType + "\n" + msg.source.data }
        })
        assertEquals(listOf("text/turtle\n$turtle"), replayed)
        // The stored object is smaller than the text exactly when compressed; the text is ASCII,
        // so its length is its byte count.
        assertTrue(s3Util.s3client.getObjectMetadata(bucket, key).contentLength < turtle.length == compress)
    }
}
