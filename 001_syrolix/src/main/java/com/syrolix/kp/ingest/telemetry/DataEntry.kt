/*
 * Carries one timestamped reading of a measure, with an optional decimal value and meta tags.
 */
package com.syrolix.kp.ingest.telemetry

import com.fasterxml.jackson.annotation.JsonInclude
import java.math.BigDecimal

/**
 * Jackson omits a null value, but an empty meta list is still written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class DataEntry(
    val timestamp: String,
    val date: String,
    val measureReference: String,
    val value: BigDecimal? = null,
    val meta: List<String> = emptyList(),
)
