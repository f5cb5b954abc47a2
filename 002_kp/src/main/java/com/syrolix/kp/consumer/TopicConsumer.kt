package com.syrolix.kp.consumer

import java.io.File
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

import org.apache.kafka.clients.consumer.ConsumerRecords
import org.apache.kafka.clients.consumer.KafkaConsumer
import org.apache.kafka.clients.consumer.OffsetAndMetadata
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * TopicConsumer polls for updates from kafka, parses them
 * and passes them onto the processor.
 * Implements kafka's at-least-once delivery semantics
 * as long as the associated processor is idempotent.
 *
 * @param consumer the parser responsible for reading records and creating input messages
 * @param kafkaconsumer the kafka client constructed to connect to kafka
 * @param processor the idempotent handler used to incorporate events into the triple store
 * @param pollInterval how frequently to wait between polling for events from the topic (in millis)
 * @param offsetLog if present, the file to which the last processed offset is written
 * @param abortOnError whether processing errors should abort the current message processing run.
 *                     Use false to log and continue.
 */
class TopicConsumer(
    val consumer: Consumer,
    val kafkaconsumer: KafkaConsumer<String,String>,
    val processor: DataProcessor,
    val pollInterval: Long = 500,
    val offsetLog: String? = null,
    val abortOnError: Boolean = true
)
{
    val offsetFile: File? = offsetLog?.let{ File(it) }
    val exit = AtomicBoolean(false)

    fun run() {
        val topics = kafkaconsumer.assignment().map { it.topic() }
        log.info("TopicConsumer started for $topics")

        // True if trying to reprocess data after a failed commit
        var recoveringFromFailure = false

        while ( ! exit.get() ) {
            // Blocks for up to pollInterval ms. After close(), poll throws WakeupException.
            // Nothing here catches it, so run() ends with that exception.
            val records: ConsumerRecords<String,String> = kafkaconsumer.poll(pollInterval)

            for ( partition in records.partitions() ) {
                // This is reset for each partition. It only moves forward on success, so it stays
                // 0 if no record in this batch succeeds.
                var lastOffset = 0L
                val partitionRecords = records.records(partition)

                if ( ! partitionRecords.isEmpty() ) {
                    log.info("Processing ${partitionRecords.size} partition records")
                }
                for (record in partitionRecords) {
                    try {
                        val message = consumer.parseRecord(record)
                        log.info("Processing message ${record.offset()}: ${message.op} on ${message.target}")
                        processor.process(message)
                        lastOffset = record.offset()
                    } catch (ex: Exception) {
                        log.error("Error during processing of ${record.offset()}", ex)
                        if (abortOnError) {
                            log.error("Aborting at offset ${record.offset()}")
                            System.exit(1)
                        }
                    } // end catch
                    // In recovery mode every record is committed on its own, so a later failure
                    // does not lose the progress already made.
                    if ( recoveringFromFailure ) {
                        log.warn("Recovery mode: syncing up to record $lastOffset")
                        kafkaconsumer.commitSync( Collections.singletonMap(partition, OffsetAndMetadata(lastOffset+1)) )
                    }
                } // end for record
                if ( ! records.isEmpty() ) {
                    try {
                        log.info("Syncing kafka state up to $lastOffset")
                        // Kafka treats the committed offset as the next record to read, hence
                        // last()+1. This covers the whole batch, including records that failed and
                        // were only logged.
                        kafkaconsumer.commitSync( Collections.singletonMap(partition, OffsetAndMetadata(partitionRecords.last().offset()+1)) )
                        recoveringFromFailure = false

                        // Update a persistent offset ready for restarts.
                        if ( offsetFile != null ) {
                            // This runs only after a successful commit. The file holds the last
                            // processed offset, one less than the committed value. With several
                            // partitions it keeps only the partition handled last.
                            offsetFile.writeText(lastOffset.toString()) // overwrite the last processed offset
                        }
                    } catch (ex: Exception) {
                        log.error("Failed to commit processed records state", ex)
                        // The next batches then commit after every record until a batch commit
                        // succeeds.
                        recoveringFromFailure = true
                    } // end commit
                } // end if has data
            } // end partition
        } // end while poll
    } // end run

    /**
     * Attempt to clean close from another thread.
     * Signals the intent through an atomic boolean and interrupts any
     * in progress call to poll() by waking up the consumer.
     */
    fun close() {
        // The flag is checked only between polls. wakeup() breaks a blocked poll, or the next one.
        exit.set(true)
        kafkaconsumer.wakeup()
    }

    companion object {
        val log: Logger = LoggerFactory.getLogger(Consumer::class.java)
    }
}
