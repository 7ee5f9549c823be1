/*
 * Copies the top-level keys of a JSON object into a map. Nested objects and arrays stay as
 * org.json values and are not converted.
 */
package com.dalvarex.gp.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JSONParseUtil {
    /**
     * The top-level fields of an answer, by name.
     */
    public static Map<String, Object> requestParse(JSONObject jsonObject) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, jsonObject.opt(key));
        }
        return map;
    }
}
