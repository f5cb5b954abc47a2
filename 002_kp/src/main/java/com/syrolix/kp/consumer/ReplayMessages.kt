package com.syrolix.kp.consumer

import com.syrolix.kp.producer.Operation
import com.syrolix.kp.producer.Source
import com.syrolix.kp.producer.StringSource
import com.syrolix.kp.util.DataMessage
import com.syrolix.kp.util.S3Util

import java.io.FileInputStream

import org.slf4j.LoggerFactory
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor

/** Utility to read exported messages file and replay through a processor  */
class ReplayMessages(val s3Util: S3Util) {
    /**
     * Read from the named YAML file and process messages.
     * @param filename source of messages to process
     * @param processor processor of the exported messages
     * @param offset if present, skip any entries before this offset (e.g. resuming after a crash)
     * @param abortOnError default to true, if true then a processing error will abort. Set to false to log and continue.
     */
    fun consume(filename: String, processor: DataProcessor, offset: Long? = null, abortOnError: Boolean = true) {
        // SafeConstructor limits each document to standard YAML types such as maps, strings and
        // numbers, so no arbitrary classes are built from the file.
        val yaml = Yaml(SafeConstructor(LoaderOptions()))
        FileInputStream(filename).use { input ->
            for (doc in yaml.loadAll(input)) {
                val entry = doc as Map<String, Any>
                // An unknown op name or a missing content-type throws here, outside the try, so
                // the replay stops whatever abortOnError says.
                val op = Operation.valueOf(entry["op"] as String)
                val target = if (entry.containsKey("target")) entry["target"] as String else null
                val contentType = entry["content-type"] as String
                // Parsed through toString, so the offset may be written as a number or a string. A
                // missing offset counts as 0.
                val docOffset = if (entry.containsKey("offset")) java.lang.Long.parseLong(entry["offset"].toString()) else 0L
                val graph = if (entry.containsKey("graph")) entry["graph"] as String else null

                // The resume offset is inclusive: offset 42 replays the entry at 42 and every
                // later one. Each entry is checked on its own, so the file need not be sorted.
                if (offset == null || docOffset >= offset) {
                    // Only location "s3" sends the data value to s3Util. Any other location uses
                    // the data itself as the content.
                    val source: Source = if (entry.containsKey("location") && entry["location"] == "s3") {
                        s3Util.downloadFromS3(entry["data"] as String)
                    } else {
                        StringSource(entry["data"] as String, contentType)
                    }
                    val message = DataMessage(op, target, source, docOffset, graph)

                    try {
                        log.info("Replaying message " + docOffset + ": " + message.op + " on " + message.target)
                        processor.process(message)
                    } catch (ex: Exception) {
                        log.error("Error during processing of " + docOffset, ex)
                        if (abortOnError) {
                            log.error("Aborting at offset " + docOffset)
                            System.exit(1)
                        }
                    }
                }
            }
        }
    }

    companion object {
        val log = LoggerFactory.getLogger(ReplayMessages::class.java)
    }

}
