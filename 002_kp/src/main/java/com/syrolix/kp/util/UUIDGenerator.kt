/*
 * Builds RFC 4122 version 5 UUIDs from a namespace UUID string and a name.
 */
package com.syrolix.kp.util

import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.UUID

/** Name-based UUIDs (RFC 4122) */
object UUIDGenerator {
    /** Version 5 UUID: SHA-1 of the namespace UUID's bytes followed by the name */
    @JvmStatic
    fun generateType5UUID(namespace: String, name: String): UUID {
        val ns = UUID.fromString(namespace)
        val sha1 = MessageDigest.getInstance("SHA-1")
        sha1.update(ByteBuffer.allocate(16).putLong(ns.mostSignificantBits).putLong(ns.leastSignificantBits).array())
        val hash = sha1.digest(name.toByteArray(Charsets.UTF_8))
        // Sets the version nibble to 5 here and, on the next line, the variant bits to 10.
        hash[6] = (hash[6].toInt() and 0x0f or 0x50).toByte()
        hash[8] = (hash[8].toInt() and 0x3f or 0x80).toByte()
        // Only the first 16 of SHA-1's 20 bytes form the UUID.
        val buf = ByteBuffer.wrap(hash, 0, 16)
        return UUID(buf.long, buf.long)
    }
}
