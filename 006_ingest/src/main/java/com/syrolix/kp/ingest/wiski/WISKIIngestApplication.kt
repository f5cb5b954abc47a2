/*
 * Starts a Spring application that, once the context is ready, reads the command-line arguments
 * and ingests one WISKI zip file. The run hook checks the arguments and, if asked, loads a GUID
 * mapping into a WISKIMapper. It then builds a data producer and a metadata producer from the
 * injected KPProducer, either for Kafka topics or for appended YAML dump files, and passes them
 * with the file to WISKIIngester. Argument errors print a message and exit with status 1.
 */
package com.syrolix.kp.ingest.wiski

import com.syrolix.kp.producer.KPProducer
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Value
import org.springframework.boot.ApplicationArguments
import org.springframework.boot.ApplicationRunner
import org.springframework.boot.Banner
import org.springframework.boot.SpringApplication
import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.context.annotation.ComponentScan
import java.io.File
import java.io.FileOutputStream

/**
 * Spring application hook which ingests WISKI data from a zip file.
 * The file name is taken as an argument, once Spring and Kafka have been initialized.
 */
@ComponentScan("com.syrolix.kp.util", "com.syrolix.kp.producer")
@SpringBootApplication
class WiskiIngestApplication: ApplicationRunner {

    @Autowired lateinit var producer: KPProducer

    /**
     * The placeholder default of 1000 applies when ingest.batchsize is unset, and injection
     * replaces the Kotlin initializer value.
     */
    @Value("\${ingest.batchsize:1000}")
    var batchsize: Long = 10000

    @Value("\${ingest.metadata-graph}")
    val metadataGraph: String = "no-graph-set"

    companion object {
        const val TOPIC_ARG = "topic"
        const val DUMP_TO_ARG = "dump-to"
        const val MAPPING_FILE_ARG = "mapping-file"
        const val METADATA_ONLY_FLAG = "metadataOnly"
    }

    override fun run(args: ApplicationArguments?) {
        if (args == null || args.containsOption("help")) {
            System.err.println("Usage: [flags] wiski-file.zip")
            System.err.println("""|Flags:
                |  --dump-to=file      Output converted data to yaml dump files (file.data.yaml and file.metadata.yaml)
                |  --topic=topic       Output converted data to kafka publication topics (.data and .metadata)
                |  --mapping-file=file Path to GUID mapping file if used
                |  --metadataOnly      Output only the station and measure metadata""".trimMargin())
            System.exit(1)
        } else {
            try {
                // Exactly one positional argument, the file path, is accepted, so zero or several
                // are rejected.
                if (args.nonOptionArgs.size != 1) throw IllegalArgumentException("No ingest file specified")
                val datafile = File(args.nonOptionArgs[0])
                val metadataOnly = args.containsOption(METADATA_ONLY_FLAG)
                val mapper = WISKIMapper()
                // The mapping is loaded before ingestion starts, so the mapper is filled by the
                // time the ingester uses it.
                if (args.containsOption(MAPPING_FILE_ARG)) mapper.loadMap(args.getOptionValues(MAPPING_FILE_ARG).first())

                // Producers for the data and the metadata
                val (data, metadata) = if (args.containsOption(TOPIC_ARG)) {
                    // When both --topic and --dump-to are given, --topic wins; for example,
                    // --topic=flow publishes to flow.data and flow.metadata.
                    val topic = args.getOptionValues(TOPIC_ARG).first()
                    Pair(producer.producerFor("$topic.data"), producer.producerFor("$topic.metadata"))
                } else if (args.containsOption(DUMP_TO_ARG)) {
                    val fbase = args.getOptionValues(DUMP_TO_ARG).first()
                    // The streams open in append mode, so repeated runs with the same base name
                    // add to the existing dump files.
                    Pair(producer.dumpProducerFor(FileOutputStream("$fbase.data.yaml", true)),
                            producer.dumpProducerFor(FileOutputStream("$fbase.metadata.yaml", true)))
                } else {
                    throw IllegalArgumentException("Must specify either --topic or --dump-to")
                }
                WISKIIngester(data, metadata, mapper, metadataGraph, batchsize).ingest(datafile, metadataOnly)
            } catch (ex: IllegalArgumentException) {
                // Only IllegalArgumentException, which includes NumberFormatException, becomes a
                // message and exit code 1, while other exceptions propagate.
                System.err.println(ex.message)
                System.exit(1)
            }
        }
    }
}

public fun main(args: Array<String>) {

        val app = SpringApplication(WiskiIngestApplication::class.java)
        app.setBannerMode(Banner.Mode.OFF)
        app.run(*args)

}
