package com.syrolix.kp.producer

import java.io.ByteArrayInputStream
import java.io.InputStream

/**
 * A Source over a stream that is only made when first used, and closed by close().
 */
open class LazyStreamSource(private val makeStream: () -> InputStream, override val contentType: String) : Source {
    private var stream: InputStream? = null
    private var bytes: ByteArray? = null

    override fun getDataStream(): InputStream =
        bytes?.let { ByteArrayInputStream(it) } ?: stream ?: makeStream().also { stream = it }

    private fun readAll(): ByteArray = bytes ?: getDataStream().readBytes().also { bytes = it }

    override val data: String
        get() = String(readAll(), Charsets.UTF_8)

    override fun isLargerThan(size: Int) = length() > size

    override fun length() = readAll().size.toLong()

    override fun close() {
        stream?.close()
    }
}
