/*
 * Wraps an already open stream as a source, defaulting its content type to Turtle.
 */
package com.syrolix.kp.producer

import java.io.InputStream

class StreamSource(stream: InputStream, override val contentType: String = "text/turtle"): LazyStreamSource({ stream }, contentType) {

}
