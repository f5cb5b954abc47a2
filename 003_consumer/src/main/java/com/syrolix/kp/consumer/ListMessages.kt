package com.syrolix.kp.consumer

import com.syrolix.kp.util.DataMessage

/**
 * Processor that ignores every message.
 */
class ListMessages : DataProcessor {
    override fun process(msg: DataMessage) {

    }
}
