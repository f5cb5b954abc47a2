package com.syrolix.kp.consumer

import com.syrolix.kp.util.DataMessage

/** Handler of the messages read from a topic or a dump */
interface DataProcessor {
    fun process(msg: DataMessage)
}
