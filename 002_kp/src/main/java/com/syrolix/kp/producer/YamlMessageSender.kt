/*
 * Numbers each sent message and passes it to a message dump.
 */
package com.syrolix.kp.producer

import com.syrolix.kp.consumer.DumpMessages
import com.syrolix.kp.util.DataMessage
import java.util.concurrent.atomic.AtomicLong

class YamlMessageSender(
        val dumpstream: DumpMessages
) :  MessageSender {

    val offset = AtomicLong(0L)

    override fun send(msg: DataMessage) {
        // The atomic increment keeps offsets distinct, counting up from zero, even when sends run
        // concurrently.
        msg.offset = offset.getAndIncrement()
        dumpstream.process(msg)
    }

}
