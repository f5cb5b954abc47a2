/*
 * In-memory string Source, read as UTF-8 bytes, defaulting to Turtle.
 */
package com.syrolix.kp.producer

import java.io.ByteArrayInputStream

class StringSource(override val data: String, contentType: String = "text/turtle") : LazyStreamSource({ ByteArrayInputStream(data.toByteArray(Charsets.UTF_8)) }, contentType)
