/*
 * Holds a station's reference, name, region and location, read either from explicit values or from
 * the attributes of an XML station node. Location is kept as a grid reference string or as a
 * point, and each getter derives the missing form from the other.
 */
package com.syrolix.kp.ingest.telemetry;

import com.syrolix.geo.GeoPoint;
import com.syrolix.xmlutil.DomWrapper;

import org.w3c.dom.Node;

/**
 * Holder class for individual station information
 */
public class StationInfo {
    protected String stationReference;
    protected String stationName;
    protected String region;
    protected String ngr;
    protected GeoPoint point;

    public StationInfo(String stationReference, String stationName, String region, String ngr) {
        this.stationReference = stationReference;
        this.stationName = stationName;
        this.region = region;
        this.ngr = ngr;
    }

    public StationInfo(Node station) {
        // Spaces and slashes become underscores, so "AB 12/3" becomes "AB_12_3" and the reference
        // can go into MeasureInfo identifiers.
        stationReference = DomWrapper.getAttribute(station, "stationReference").replace(" ", "_").replace("/", "_");
        region = DomWrapper.getAttribute(station, "region");
        stationName = DomWrapper.getAttribute(station, "stationName");
        ngr = DomWrapper.getAttribute(station, "ngr");
        // Latitude and longitude are read only when no grid reference is present, and only if both
        // are given.
        if (ngr == null) {
            String latStr = DomWrapper.getAttribute(station, "latitude");
            String lonStr = DomWrapper.getAttribute(station, "longitude");
            if (latStr != null && lonStr != null) {
                double lat = Double.parseDouble(latStr);
                double lon = Double.parseDouble(lonStr);
                point = GeoPoint.fromLatLon(lat, lon);
            }
        }
    }

    public String getStationReference() {
        return stationReference;
    }

    public String getStationName() {
        return stationName;
    }

    public String getRegion() {
        return region;
    }

    public String getNgr() {
        return (ngr == null) ? (point == null) ? null : point.getGridRefString() : ngr;
    }

    public GeoPoint getPoint() {
        // Converted from the grid reference on first call and cached.
        if (point == null && ngr != null) {
            point = GeoPoint.fromGridRef(ngr);
        }
        return point;
    }
}
