package com.syrolix.kp.util

import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3
import com.amazonaws.services.s3.AmazonS3ClientBuilder
import com.amazonaws.services.s3.model.ObjectMetadata
import com.syrolix.kp.consumer.ConsumerException
import com.syrolix.kp.producer.S3Source
import com.syrolix.kp.producer.Source

import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Service

@Service
class S3Util {
    // Address of an S3 service other than the real one, reached with path-style access
    @Value("\${s3.endpoint:}")
    var endpoint: String = ""

    val s3client: AmazonS3 by lazy {
        // An empty endpoint gives the standard client in EU_WEST_1.
        if (endpoint.isEmpty()) AmazonS3ClientBuilder.standard().withRegion(Regions.EU_WEST_1).build()
        else AmazonS3ClientBuilder.standard().withEndpointConfiguration(EndpointConfiguration(endpoint, Regions.EU_WEST_1.getName()))
            .withPathStyleAccessEnabled(true).withChunkedEncodingDisabled(true).build()
    }

    /**
     * Upload the content from a Source to S3
     */
    fun uploadToS3(bucket: String, objectKey: String, source: Source, compress: Boolean = false): String {
        val meta = ObjectMetadata()
        meta.contentType = source.contentType
        var stream = source.getDataStream().buffered()
        if (compress) {
            val compressed = source.compressed()
            // The length is taken from the compressed source so that the declared length matches
            // the gzipped bytes that are sent.
            meta.contentLength = compressed.length()
            meta.contentEncoding = "gzip"
            stream = compressed.getDataStream().buffered()
        } else {
            meta.contentLength = source.length()
        }
        s3client.putObject(bucket, objectKey, stream, meta)
        stream.close()
        return "s3://${bucket}/${objectKey}"
    }

    fun splitURL(url: String): Pair<String, String>? {
        val regex = Regex("(s3://)?([a-z0-9.-]+)/(.*)")
        return regex.matchEntire(url)?.let { Pair(it.groupValues[2], it.groupValues[3]) }
    }

    /**
     * Download S3 content
     * @return a Source object holding the downloaded content
     */
    fun downloadFromS3(location: String): Source {
        // When splitURL returns null, this block is skipped and the exception below is thrown.
        splitURL(location)?.let {
            val (bucket, objectKey) = it
            val obj = s3client.getObject(bucket, objectKey)
            return S3Source(obj)
        }
        throw ConsumerException("Illegal S3 location: $location")
    }
}
