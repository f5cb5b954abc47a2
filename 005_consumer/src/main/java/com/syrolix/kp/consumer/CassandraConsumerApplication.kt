/*
 * Starts the command-line loader that feeds messages into CassandraConsumer, either from a topic
 * through Consumer or from a file through ReplayMessages, optionally from a given offset. It
 * refuses to run unless cassandra.tables is set, and it prints usage and exits when no topic is
 * given.
 */
package com.syrolix.kp.consumer

import com.syrolix.kp.util.S3Util
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Value
import org.springframework.boot.ApplicationArguments
import org.springframework.boot.ApplicationRunner
import org.springframework.boot.Banner
import org.springframework.boot.SpringApplication
import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.context.annotation.ComponentScan

@ComponentScan("com.syrolix.kp.util", "com.syrolix.kp.consumer")
@SpringBootApplication
class CassandraConsumerApplication: ApplicationRunner {

    @Autowired
    lateinit var consumer: Consumer

    @Autowired
    lateinit var cassConsumer: CassandraConsumer

    @Autowired
    lateinit var s3Util: S3Util

    @Value("\${cassandra.tables:}")
    lateinit var tables: String

    override fun run(args: ApplicationArguments?) {
        // Checked first, so neither mode starts without a target table.
        if (tables.isEmpty()) {
            println("Must specify --cassandra.tables to load")
            System.exit(1)
        }

        // --from-beginning wins over --from-offset and means offset 0; with neither option, null
        // is passed on as the offset.
        val offset = if (args?.optionNames?.contains(FROM_BEGINNING_ARG) == true) 0L
                     else if (args?.optionNames?.contains(FROM_OFFSET_ARG) == true) args.getOptionValues(FROM_OFFSET_ARG).first().toLong()
                     else null

        // --replay takes precedence, so any topic arguments are ignored when it is given.
        if ( args?.containsOption(REPLAY_ARG) == true ) {
            val messages = ReplayMessages(s3Util)
            messages.consume(args.getOptionValues(REPLAY_ARG).first(), cassConsumer, offset)
        } else if (args?.nonOptionArgs == null || args.nonOptionArgs.size < 1 || args.containsOption("help")) {
            println("Usage: [--$FROM_BEGINNING_ARG] [--$FROM_OFFSET_ARG=x] [--$REPLAY_ARG=filename] topic consumer-name")
            System.exit(1)
        } else {
            val topic = args.nonOptionArgs[0];
            // Only the topic is required; the consumer name is null when omitted.
            val consumerName = if (args.nonOptionArgs.size > 1) args.nonOptionArgs[1] else null
            consumer.consume(topic, consumerName, cassConsumer, offset)
        }
    }

    companion object {
        const val FROM_BEGINNING_ARG = "from-beginning"

        const val FROM_OFFSET_ARG = "from-offset"

        const val REPLAY_ARG = "replay"
    }
}

fun main(args: Array<String>) {
    val app = SpringApplication(CassandraConsumerApplication::class.java)
    app.setBannerMode(Banner.Mode.OFF)
    app.run(*args)
}
