package com.syrolix.kp.producer

import com.syrolix.kp.util.DataMessage

/** Destination of the messages made by a TopicProducer */
interface MessageSender {
    fun send(msg: DataMessage)
}
