/*
 * Reads string members out of Jena JSON objects and builds Jena JSON trees from plain Java maps,
 * lists and scalars, recursing through nested maps and lists.
 */
package com.syrolix.json;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.jena.atlas.json.JsonArray;
import org.apache.jena.atlas.json.JsonBoolean;
import org.apache.jena.atlas.json.JsonNull;
import org.apache.jena.atlas.json.JsonNumber;
import org.apache.jena.atlas.json.JsonObject;
import org.apache.jena.atlas.json.JsonString;
import org.apache.jena.atlas.json.JsonValue;

/**
 * Utilities for Jena's JSON values
 */
public class JsonUtil {

    /**
     * The string value of the key in the object, or null if there is none
     */
    public static String getStringValue(JsonObject object, String key) {
        JsonValue value = object.get(key);
        // A member that exists but is not a JSON string, such as a number, gives null just as a
        // missing key does.
        return value != null && value.isString() ? value.getAsString().value() : null;
    }

    /**
     * Convert plain Java structures (as loaded by SnakeYAML) into JSON values
     */
    public static JsonValue asJson(Object value) {
        if (value == null) {
            return JsonNull.instance;
        } else if (value instanceof JsonValue) {
            return (JsonValue) value;
        } else if (value instanceof Map) {
            JsonObject object = new JsonObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys become strings through toString, so an Integer key 1 becomes "1"; values
                // are converted recursively.
                object.put(entry.getKey().toString(), asJson(entry.getValue()));
            }
            return object;
        } else if (value instanceof List) {
            JsonArray array = new JsonArray();
            for (Object item : (List<?>) value) {
                array.add(asJson(item));
            }
            return array;
        } else if (value instanceof Boolean) {
            return new JsonBoolean((Boolean) value);
        } else if (value instanceof Number) {
            // Going through the number's decimal text keeps it as written, so a Double 0.1 becomes
            // exactly 0.1 rather than its binary expansion.
            return JsonNumber.value(new BigDecimal(value.toString()));
        }
        // Anything else, such as a date, becomes its toString text.
        return new JsonString(value.toString());
    }
}
