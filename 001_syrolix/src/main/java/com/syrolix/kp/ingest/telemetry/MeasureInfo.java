/*
 * Describes one kind of measurement at a station, built either from explicit values or from the
 * attributes of an XML measurement node, and turns it into a hyphen-joined identifier and
 * corrected reading values. getID builds the identifier from the station reference, parameter,
 * qualifier, data type, period and units, and caches it. setOffset changes the units and clears
 * that cache, so an identifier read afterwards reflects the new units. postProcess applies the
 * offset, if one was set, to each raw reading string.
 */
package com.syrolix.kp.ingest.telemetry;

import com.syrolix.util.NameUtils;
import com.syrolix.xmlutil.DomWrapper;

import org.w3c.dom.Node;

/**
 * Description of a measurement type made at a station
 */
public class MeasureInfo {
    public final static String WATER_LEVEL = "Water Level";
    public final static String M_UNITS = "m";
    public final static String MAOD_UNITS = "mAOD";
    public final static String MASD_UNITS = "mASD";
    public final static String RAINFALL_PARAMETER = "Rainfall";
    public final static String TEMPERATURE_PARAMETER = "Temperature";

    protected String parameter;
    protected String qualifier;
    protected String dataType;
    protected String period;
    protected String units;
    protected String id;
    /**
     * Null means no correction, and postProcess relies on this to pass values through unchanged.
     */
    protected Double offset = null;
    protected StationInfo station = null;

    public MeasureInfo(StationInfo station, String parameter, String qualifier, String dataType, String period, String units) {
        this.parameter = parameter;
        this.qualifier = qualifier;
        this.dataType = dataType;
        this.period = period;
        this.units = units;
        this.station = station;
    }

    public MeasureInfo(StationInfo station, Node measurement) {
        this.station = station;
        parameter = DomWrapper.getAttribute(measurement, "parameter");
        qualifier = DomWrapper.getAttribute(measurement, "qualifier");
        dataType = DomWrapper.getAttribute(measurement, "dataType");
        period = DomWrapper.getAttribute(measurement, "period");
        units = DomWrapper.getAttribute(measurement, "units");
        // Normalised to empty here, but the explicit constructor can still store null, which getID
        // also handles.
        if (qualifier == null) {
            qualifier = "";
        }
    }

    public String getParameter() {
        return parameter;
    }

    public boolean isRainfall() {
        return RAINFALL_PARAMETER.equals(parameter) || TEMPERATURE_PARAMETER.equals(parameter);
    }

    public String getQualifier() {
        return qualifier;
    }

    public String getDataType() {
        return dataType;
    }

    public String getPeriod() {
        return period;
    }

    public String getUnits() {
        return units;
    }

    /**
     * Ignored for every parameter except Water Level, where it also switches the units to mASD.
     */
    public void setOffset(double offset) {
        if (WATER_LEVEL.equals(parameter)) {
            this.units = MASD_UNITS;
            this.offset = offset;
            // getID caches its result, so without clearing it the identifier would keep the old
            // units.
            id = null; // Force clear
        }
    }

    public String postProcess(String value) {
        if (offset != null) {
            // Example: value "12.5" with offset 10.2 gives 2.3, returned as "2.300". A non-numeric
            // value throws NumberFormatException.
            double correctedValue = Double.parseDouble(value) - offset;
            return String.format("%.3f", correctedValue);
        } else {
            return value;
        }
    }

    /**
     * Answer a URI-safe id string for this measurement type at this station.
     */
    public String getID() {
        if (id == null) {
            // Instantaneous becomes "i" and Total becomes "t"; any other data type is used as
            // given.
            String dataTypeStr = dataType.equals("Instantaneous") ? "i" : dataType.equals("Total") ? "t" : dataType;
            String qualifierStr = (qualifier == null) ? "" : qualifier.equals("Downstream Stage") ? "downstage" : NameUtils.safeName(qualifier.toLowerCase());
            String periodStr = NameUtils.safeName(period);
            String unitStr = NameUtils.safeName(units);
            // Cached until setOffset resets it.
            id = String.format("%s-%s-%s-%s-%s-%s-measured", station.getStationReference(), getParameterString(), qualifierStr, dataTypeStr, periodStr, unitStr);
        }
        return id;
    }

    public StationInfo getStationInfo() {
        return station;
    }

    public String getParameterString() {
        return parameter.equals(WATER_LEVEL) ? "level" : NameUtils.safeName(parameter.toLowerCase());
    }
}
