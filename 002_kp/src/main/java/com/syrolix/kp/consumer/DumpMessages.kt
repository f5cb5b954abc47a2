/*
 * Writes each processed message to a stream as a YAML document holding its operation, target,
 * content type, offset, graph, storage location and data.
 */
package com.syrolix.kp.consumer

import com.syrolix.kp.util.DataMessage
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml

/**
 * Processor that writes each message as one YAML document, in the form that ReplayMessages reads.
 */
class DumpMessages(out: OutputStream) : DataProcessor {
    constructor(filename: String) : this(FileOutputStream(filename))

    private val writer = OutputStreamWriter(out, Charsets.UTF_8)
    private val yaml = Yaml(DumperOptions().apply { defaultFlowStyle = DumperOptions.FlowStyle.BLOCK })

    override fun process(msg: DataMessage) {
        val doc = LinkedHashMap<String, Any>()
        doc["op"] = msg.op.name
        // Target and graph are left out when null, and location appears only for messages on S3.
        msg.target?.let { doc["target"] = it }
        doc["content-type"] = msg.source.contentType
        doc["offset"] = msg.offset
        msg.graph?.let { doc["graph"] = it }
        if (msg.onS3) doc["location"] = "s3"
        // use closes the source once its data has been read.
        doc["data"] = msg.source.use { it.data }
        writer.write("---\n")
        yaml.dump(doc, writer)
        // Flushing after each message leaves every written document complete in the output.
        writer.flush()
    }
}
