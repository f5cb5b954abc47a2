/*
 * Unchecked exception carrying only a message, for failures while consuming.
 */
package com.syrolix.kp.consumer

class ConsumerException(message: String) : RuntimeException(message)
