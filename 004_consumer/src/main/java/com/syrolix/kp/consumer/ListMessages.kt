/*
 * Handles each message by closing its source without reading it.
 */
package com.syrolix.kp.consumer

import com.syrolix.kp.util.DataMessage

class ListMessages : DataProcessor {
    override fun process(msg: DataMessage) {
        msg.source.close()
    }
}
