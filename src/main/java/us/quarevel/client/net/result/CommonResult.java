/*
 * Exposes a reply's data field both as a Gson tree and as an org.json object.
 */
package us.quarevel.client.net.result;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply whose payload sits under "data". Both getters give that payload when it is an object,
 * and null otherwise.
 */
public class CommonResult extends BaseResult {
	/**
	 * A generic element is used because data may be an object, an array, a primitive or absent.
	 */
	private JsonElement data;

	public JsonObject getJsonObject() {
		return data != null && data.isJsonObject() ? data.getAsJsonObject() : null;
	}

	public JSONObject getAsJSONObject() {
		try {
			// Converts the payload by writing the Gson tree back out as text and parsing that text
			// again with org.json.
			return getJsonObject() == null ? null : new JSONObject(data.toString());
		} catch (JSONException e) {
			return null;
		}
	}
}
