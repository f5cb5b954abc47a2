/*
 * Exposes an S3 object's body as a lazily opened stream source with the object's content type.
 */
package com.syrolix.kp.producer

import com.amazonaws.services.s3.model.S3Object
import java.util.zip.GZIPInputStream

class S3Source(val obj: S3Object): LazyStreamSource({
    /**
     * Only an exact "gzip" encoding is decompressed.
     */
    if (obj.objectMetadata.contentEncoding == "gzip") GZIPInputStream(obj.objectContent)
    else obj.objectContent
}, obj.objectMetadata.contentType) {
    override fun close() {
        super.close()
        obj.close()
    }
}
