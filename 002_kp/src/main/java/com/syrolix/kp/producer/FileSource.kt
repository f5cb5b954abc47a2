/*
 * Serves a named file as a stream source, opening a new FileInputStream per read and decoding text
 * as UTF-8.
 */
package com.syrolix.kp.producer

import java.io.File
import java.io.FileInputStream
import java.nio.charset.StandardCharsets

class FileSource(val filename: String, override val contentType: String = "text/turtle") : LazyStreamSource( { FileInputStream(filename) }, contentType ) {
    val file by lazy { File(filename) }
    override val data by lazy { String(file.readBytes(), StandardCharsets.UTF_8) }
    // A missing file has length 0, so this returns false.
    override fun isLargerThan(size: Int) = file.length() > size

    override fun length() = file.length()
}
