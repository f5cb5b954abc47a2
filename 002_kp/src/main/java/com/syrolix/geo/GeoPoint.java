/*
 * Holds a point as WGS84 latitude and longitude and converts between that and OS National Grid
 * eastings and northings through proj4j. A point made from a grid reference converts to latitude
 * and longitude at once and keeps the reference. A point made from latitude and longitude works
 * out its grid reference only on the first getGridRef call and caches it. Both directions go
 * through the shared static coordinate systems.
 */
package com.syrolix.geo;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * A WGS84 latitude and longitude, converted to and from the OS National Grid (OSGB36).
 */
public class GeoPoint {
    private static final CRSFactory crsFactory = new CRSFactory();
    private static final CoordinateTransformFactory transformFactory = new CoordinateTransformFactory();
    /**
     * Built once for the class; each transform call still makes a fresh transform between the two
     * systems.
     */
    private static final CoordinateReferenceSystem OSGB = crsFactory.createFromParameters("EPSG:27700",
            "+proj=tmerc +lat_0=49 +lon_0=-2 +k=0.9996012717 +x_0=400000 +y_0=-100000 +ellps=airy "
            + "+towgs84=446.448,-125.157,542.06,0.15,0.247,0.842,-20.489 +units=m +no_defs");
    private static final CoordinateReferenceSystem WGS84 = crsFactory.createFromParameters("EPSG:4326",
            "+proj=longlat +datum=WGS84 +no_defs");

    protected double lat;
    protected double lon;
    protected OsGridRef gridRef;

    public GeoPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public GeoPoint(OsGridRef gridRef) {
        // proj4j takes x then y, so the easting goes in as x, and the resulting longitude comes
        // back in x and the latitude in y.
        ProjCoordinate p = transform(OSGB, WGS84, gridRef.getEasting(), gridRef.getNorthing());
        this.lat = p.y;
        this.lon = p.x;
        this.gridRef = gridRef;
    }

    public static GeoPoint fromLatLon(double lat, double lon) {
        return new GeoPoint(lat, lon);
    }

    public static GeoPoint fromGridRef(String gridRef) {
        return new GeoPoint(OsGridRef.parse(gridRef));
    }

    public static GeoPoint fromEastingNorthing(long easting, long northing) {
        return new GeoPoint(new OsGridRef(easting, northing));
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public OsGridRef getGridRef() {
        if (gridRef == null) {
            ProjCoordinate p = transform(WGS84, OSGB, lon, lat);
            // Rounding gives whole metres, so a point that projects to 412345.6 east gets easting
            // 412346.
            gridRef = new OsGridRef(Math.round(p.x), Math.round(p.y));
        }
        return gridRef;
    }

    public String getGridRefString() {
        return getGridRef().toString();
    }

    private static ProjCoordinate transform(CoordinateReferenceSystem from, CoordinateReferenceSystem to, double x, double y) {
        ProjCoordinate out = new ProjCoordinate();
        transformFactory.createTransform(from, to).transform(new ProjCoordinate(x, y), out);
        return out;
    }
}
