/*
 * Wraps Gson and org.json to turn JSON text into objects, lists and JSONObjects and back. fromJson
 * and toJson share one static Gson instance, while fromJsonArray parses each array element
 * separately into a new ArrayList.
 */
package com.ixvilia.http;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static Gson gson = new Gson();

    public static <T> T fromJson(String str, Class<T> clazz) {
        if (gson != null) {
            return gson.fromJson(str, clazz);
        } else {
            return null;
        }
    }

    public static String toJson(Object o) {
        if (gson != null) {
            return gson.toJson(o);
        } else {
            return null;
        }
    }

    public static String mapToJsonString(Map<String, ?> params) {
        JSONObject jsonObject = new JSONObject(params);
        return jsonObject.toString();
    }

    /**
     * Returns null instead of throwing when the text is not a JSON object, so callers must check
     * for null.
     */
    public static JSONObject parseJsonObject(String jsonString) {
        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The text must be a JSON array; anything else makes getAsJsonArray throw
     * IllegalStateException. An empty array yields an empty list, and the result is always an
     * ArrayList, which callers may cast to.
     */
    public static <T> List<T> fromJsonArray(String jsonArray, Class<T> cls) {
        Gson gson = new Gson();
        List<T> list = new ArrayList<>();
        JsonArray array = new JsonParser().parse(jsonArray).getAsJsonArray();
        for (final JsonElement elem : array) {
            list.add(gson.fromJson(elem, cls));
        }
        return list;
    }


}
