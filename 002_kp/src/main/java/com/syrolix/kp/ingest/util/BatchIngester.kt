/*
 * Maps sequence elements into one shared buffer and hands it to the producer's replaceRowset each
 * time it reaches batchsize, then once more at the end.
 */
package com.syrolix.kp.ingest.util

import com.syrolix.kp.producer.TopicProducer

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class BatchIngester(val producer: TopicProducer, val _batchsize: Long) {
    companion object {
        val log: Logger = LoggerFactory.getLogger(BatchIngester::class.java)
    }

    val batchsize = minOf(_batchsize.toInt(), Integer.MAX_VALUE)
    val batch = ArrayList<Any>(batchsize)
    var batchcount = 0

    fun <T> ingest ( seq: Sequence<T>, ingest: (T) -> Any ) {
        try {
            seq.forEach { batch.add(ingest(it)) ; if (batch.size >= batchsize) flushBatch() }
        } finally {
            // Runs even if mapping throws; 4 items at batchsize 2 flush 2, 2, then an empty batch.
            flushBatch()
        }
    }

    private fun flushBatch() {
        producer.replaceRowset(null, batch)
        log.info("Completed batch ${batchcount} with ${batch.size} entries")
        batchcount += 1
        batch.clear()
    }
}
