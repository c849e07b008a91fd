/*
 * Converts JSON text into plain Java collections. fromJson parses one value and passes it to
 * toJava, which walks objects and arrays recursively so nested values also become HashMap and
 * ArrayList.
 */
package com.weldator.game.ddz;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class JsonUtils {

	/**
	 * Objects become HashMaps and arrays ArrayLists; a top-level array is put under "fakelist".
	 * Unreadable text gives an empty map.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> fromJson(String json) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		try {
			// Only the first JSON value is read, and any trailing text is ignored. A bare
			// top-level string or number is neither a list nor a map, so the result stays empty.
			Object value = toJava(new JSONTokener(json).nextValue());
			if (value instanceof ArrayList) {
				result.put("fakelist", value);
			} else if (value instanceof HashMap) {
				result = (HashMap<String, Object>) value;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private static Object toJava(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, toJava(object.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		// JSON null becomes Java null, so such a key is present in the map with a null value.
		// Other scalars pass through as String, Integer, Long, Double or Boolean.
		return value == JSONObject.NULL ? null : value;
	}
}
