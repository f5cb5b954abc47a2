/*
 * Starts the Spring Boot application and, once the context is ready, runs `PostgisConsumer` over
 * messages from the command line's source. With --replay, messages come from a file through
 * `ReplayMessages`. Otherwise they come from a topic through `Consumer`, with an optional consumer
 * name as a second argument. The start offset is 0 for --from-beginning, x for --from-offset=x,
 * and null otherwise. With no topic, or with --help, the usage text is printed and the process
 * exits with status 1.
 */
package com.syrolix.kp.consumer

import com.syrolix.kp.util.S3Util
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.Banner
import org.springframework.boot.ApplicationArguments
import org.springframework.boot.ApplicationRunner
import org.springframework.boot.SpringApplication
import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.context.annotation.ComponentScan
import org.springframework.core.env.Environment

@SpringBootApplication
@ComponentScan("com.syrolix.kp.util","com.syrolix.kp.consumer")
class PostgisConsumerApplication: ApplicationRunner {

    @Autowired
    lateinit var env: Environment

    @Autowired
    lateinit var consumer: Consumer;

    @Autowired
    lateinit var postgisConsumer: PostgisConsumer;

    @Autowired
    lateinit var s3Util: S3Util;

    companion object {
        const val FROM_BEGINNING_ARG = "from-beginning"
        const val FROM_OFFSET_ARG = "from-offset"
        const val REPLAY_ARG = "replay"
    }

    override fun run(args: ApplicationArguments?) {

        // --from-beginning wins if both offset options are given; a value such as "42" gives 42L,
        // and a non-numeric value throws NumberFormatException.
        val offset: Long? = if (args?.optionNames?.contains(FROM_BEGINNING_ARG) ?: false) {
            0L
        } else if (args?.optionNames?.contains(FROM_OFFSET_ARG) ?: false) {
            args!!.getOptionValues(FROM_OFFSET_ARG).first().toLong()
        } else null

        // Replay is checked first, so any topic arguments are ignored; only the first --replay
        // value is used.
        if (args?.containsOption(REPLAY_ARG) ?: false) {
            val replayer = ReplayMessages(s3Util)
            replayer.consume(args!!.getOptionValues(REPLAY_ARG).first(), postgisConsumer, offset)
        } else if (args?.nonOptionArgs?.size ?: 0 < 1 || args!!.containsOption("help")) {
            println("Usage: [--$FROM_BEGINNING_ARG] [--$FROM_OFFSET_ARG=x] [--$REPLAY_ARG=filename] topic consumer-name")
            System.exit(1);
        } else {

            val topic = args.nonOptionArgs[0]
            // A missing consumer name is passed on as null.
            val consumerName = if (args.nonOptionArgs.size>1) args.nonOptionArgs[1] else null

            consumer.consume(topic, consumerName, postgisConsumer, offset)
        }

    }


}

fun main(args: Array<String>) {
    val app = SpringApplication(PostgisConsumerApplication::class.java)
    app.setBannerMode(Banner.Mode.OFF);
    app.run(*args)

}
