/*
 * Turns command-line options into a start offset and a message processor, then hands messages to
 * that processor. With the replay option, ReplayMessages reads the named file and feeds the Fuseki
 * processor. Otherwise the first plain argument is the topic and the optional second is the
 * consumer name, and Consumer gets a list, dump or Fuseki processor. With no topic, or with the
 * help option, it prints usage and exits with status 1.
 */
package com.syrolix.kp.consumer

import com.syrolix.kp.util.S3Util
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.ApplicationArguments
import org.springframework.boot.ApplicationRunner
import org.springframework.boot.Banner
import org.springframework.boot.SpringApplication
import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.context.annotation.ComponentScan
import org.springframework.core.env.Environment

/**
 * Spring boot application object
 */
@ComponentScan(value = ["com.syrolix.kp.util",
                        "com.syrolix.kp.consumer"])
@SpringBootApplication
open class FusekiConsumerApplication : ApplicationRunner {
    @Autowired
    lateinit var env: Environment

    @Autowired
    lateinit var consumer: Consumer

    @Autowired
    lateinit var fusekiConsumer: FusekiConsumer

    @Autowired
    lateinit var s3Util: S3Util

    override fun run(args: ApplicationArguments?) {
        // The from-beginning option wins over from-offset when both are given. For example,
        // "--from-offset=42" alone yields 42L, and neither option yields null.
        val offset = if (args != null && args.optionNames.contains(FROM_BEGINNING_ARG)) {
                0L
            } else if (args != null && args.optionNames.contains(FROM_OFFSET_ARG)) {
                // Only the first value is used, and a value that is not a number makes toLong
                // throw NumberFormatException.
                args.getOptionValues(FROM_OFFSET_ARG).first().toLong()
            } else {
                null
            }

        // Replay is checked before the topic arguments, so with --replay any topic, --list-only or
        // --dump-to is ignored.
        if (args != null && args.containsOption(REPLAY_ARG)) {
            val messages = ReplayMessages(s3Util)
            val replayFile = args.getOptionValues(REPLAY_ARG).first()
            messages.consume(replayFile, fusekiConsumer, offset)
        } else if (args != null && args.nonOptionArgs != null && args.nonOptionArgs.size >= 1 && !args.containsOption("help")) {
            val topic = args.nonOptionArgs[0]
            val consumerName = if (args.nonOptionArgs.size > 1) args.nonOptionArgs[1] else null

            // When both list-only and dump-to are present, list-only takes precedence.
            if (args.optionNames.contains(LIST_ONLY_ARG)) {
                consumer.consume(topic, consumerName, ListMessages(), offset)
            } else if (args.optionNames.contains(DUMP_TO_ARG)) {
                val dumpFile = args.getOptionValues(DUMP_TO_ARG).first()
                consumer.consume(topic, consumerName, DumpMessages(dumpFile), offset)
            } else {
                consumer.consume(topic, consumerName, fusekiConsumer, offset)
            }
        } else {
            println("Usage: [--from-beginning] [--from-offset=x] [--list-only] [--dump-to=filename] [--replay=filename] topic consumer-name")
            System.exit(1)
        }
    }

    companion object {
        val logger: Logger = LoggerFactory.getLogger(FusekiConsumerApplication::class.java)

        const val LIST_ONLY_ARG = "list-only"
        const val FROM_BEGINNING_ARG = "from-beginning"
        const val FROM_OFFSET_ARG = "from-offset"
        const val DUMP_TO_ARG = "dump-to"
        const val REPLAY_ARG = "replay"
    }
}

/**
 * Entry point
 */
fun main(args: Array<String>) {
    val app = SpringApplication(FusekiConsumerApplication::class.java)
    app.setBannerMode(Banner.Mode.OFF)
    app.run(*args)
}
