/*
 * Serves in-memory bytes as a stream source, sizing from the array length.
 */
package com.syrolix.kp.producer

import java.io.ByteArrayInputStream

class ByteArraySource(val bytedata: ByteArray, override val contentType: String = "text/turtle") : LazyStreamSource( { ByteArrayInputStream(bytedata) }, contentType) {
    // Decoded with the platform default charset, not fixed UTF-8.
    override val data by lazy { String(bytedata) }

    override fun isLargerThan(size: Int) = bytedata.size > size

    override fun length() = bytedata.size.toLong()
}
