/*
 * Identifies a station by id, URI and label, with optional geometry and defaulted type, subtype
 * and namespace.
 */
package com.syrolix.kp.ingest.wiski

class ReferenceEntry(
    val id: String,
    val uri: String,
    val label: String,
    val wkb_geometry: String?,
    val type: String = "HydrologyStation",
    val subtype: String = "Flow",
    val namespace: String = "http://environment.data.gov.uk/hydrology/")
