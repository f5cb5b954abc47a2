package com.syrolix.kp.ingest.telemetry;

import com.syrolix.util.NameUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.jena.atlas.json.JSON;
import org.apache.jena.atlas.json.JsonObject;
import org.apache.jena.atlas.json.JsonValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to record the status of conversion runs
 */
public class StatusTracker {
    public static final String TRACKER_FILE = "status.json";
    public static final String FIELD_START_TIME = "startTime";
    public static final String FIELD_FINISH_TIME = "finishTime";
    public static final String FIELD_SUCEEDED = "succeeded";

    static final Logger log = LoggerFactory.getLogger( StatusTracker.class );

    /** Structured status data. Serialized and written on finish. */
    protected JsonObject status;

    /** Overall status of the conversion */
    protected boolean succeeded = true;

    /** Recorded time at the start of processing */
    protected long started;

    /** File in which to record the status */
    protected String trackerFile = TRACKER_FILE;

    /**
     * Read the job status file if there is one, initialize a blank one otherwise
     */
    public StatusTracker(String trackerFile) {
        this.trackerFile = trackerFile;
        try {
            status = JSON.read(trackerFile);
        } catch (Exception e) {
            log.warn("No usable status file found, initializing a new one");
            status = new JsonObject();
        }
    }

    /**
     * Read the job status file if there is one, initialize a blank one otherwise
     */
    public StatusTracker() {
        this(TRACKER_FILE);
    }

    /**
     * Starting the conversion time tracking start here
     */
    public void start() {
        log.info("Conversions started");
        started = System.currentTimeMillis();
        String timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(started));
        status.put(FIELD_START_TIME, timestamp);
    }

    /**
     * Record and report an error during conversion
     */
    public void reportError(String message, Exception e) {
        log.error(message, e);
        succeeded = false;
    }

    /**
     * Add some JSON data to the status collection
     */
    public void addStatusData(String key, JsonObject data) {
        status.put(key, data);
    }

    /**
     * Return the current JSON status object for the given key
     */
    public JsonObject getStatusData(String key) {
        JsonValue value = status.get(key);
        if (value != null) {
            if (value.isObject()) {
                return value.getAsObject();
            } else {
                log.error("Illegal status data value for " + key);
            }
        }
        return new JsonObject();
    }

    /**
     * Final processing: record finish time and outcome, then write the status file
     */
    public void finish() {
        log.info("Conversions completed " + (succeeded ? "successfully" : "with errors"));
        long now = System.currentTimeMillis();
        log.info("Processing time: " + NameUtils.formatDuration(now - started));
        String timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(now));
        status.put(FIELD_FINISH_TIME, timestamp);

        try {
            status.put(FIELD_SUCEEDED, succeeded);
            FileOutputStream out = new FileOutputStream(trackerFile);
            JSON.write(out, status);
            out.close();
        } catch (IOException e) {
            log.error("Failed to write status tracker file: " + trackerFile, e);
        }
    }
}
