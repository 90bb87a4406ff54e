package com.belmetix.mobile.utilities;

import android.content.Context;
import android.util.Log;

import com.belmetix.mobile.models.Offer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's ad settings, read from a JSON asset: pid, subSourceId, the ad host, the registration
 * fields in the order the form shows them, and the registration offer.
 */
public class AppInfo extends JSONObject {

	/**
	 * The asset read when no name is given, looked up among the app's assets.
	 */
	private static final String DefaultAppInfoName = "AppInfo.json";

	private AppInfo(String json) throws JSONException {
		super(json);
	}

	private AppInfo() {
		super();
	}

	public static AppInfo createAppInfo(Context context) {
		return createAppInfo(context, DefaultAppInfoName);
	}

	/**
	 * A missing or unreadable asset is logged and gives empty settings.
	 */
	public static AppInfo createAppInfo(Context context, String appInfoName) {
		try {
			// The whole asset is read into a string and parsed at once. A read or parse error
			// falls through to the empty settings below.
			return new AppInfo(PackageHelper.convertStreamToString(context.getAssets().open(appInfoName)));
		} catch (IOException e) {
			Log.e("Belmetix SDK", "Error reading " + appInfoName, e);
		} catch (JSONException e) {
			Log.e("Belmetix SDK", "Error parsing " + appInfoName, e);
		}
		// Empty settings: pid reads 0, subSourceId null, no fields and an empty registration
		// offer.
		return new AppInfo();
	}

	public int getPid() {
		// 0 when pid is absent or not a number.
		return optInt("pid");
	}

	public String getSubSourceId() {
		// Null, not an empty string, when absent. The stats url then leaves out the subSourceId
		// part.
		return optString("subSourceId", null);
	}

	private JSONArray getFields() {
		JSONArray fields = optJSONArray("registrationFields");
		// Never null, so callers can loop without a check.
		return (fields != null) ? fields : new JSONArray();
	}

	public Collection<String> getOrderedFieldNames() {
		ArrayList<String> names = new ArrayList<String>();
		JSONArray fields = getFields();
		for (int i = 0; i < fields.length(); i++) {
			// Names keep the asset's order, which is the order the form shows them.
			names.add(fields.optJSONObject(i).optString("name"));
		}
		return names;
	}

	/**
	 * Null when no registration field has that name.
	 */
	public JSONObject getField(String name) {
		JSONArray fields = getFields();
		for (int i = 0; i < fields.length(); i++) {
			JSONObject field = fields.optJSONObject(i);
			// When names repeat, the first field with the name wins.
			if (name.equals(field.optString("name"))) {
				return field;
			}
		}
		return null;
	}

	public String getDisplayNameForFieldNamed(String name) {
		// Falls back to the field's own name when it has no displayName.
		return getField(name).optString("displayName", name);
	}

	/**
	 * FieldValidator's names (required, email, uspostalcode) listed for the field.
	 */
	public String[] getValidationsForFieldNamed(String name) {
		JSONArray validations = getField(name).optJSONArray("validations");
		// A field without validations gives an empty array, never null.
		String[] result = new String[(validations != null) ? validations.length() : 0];
		for (int i = 0; i < result.length; i++) {
			result[i] = validations.optString(i);
		}
		return result;
	}

	public JSONObject getRegistrationOffer() {
		JSONObject offer = optJSONObject("registrationOffer");
		return (offer != null) ? offer : new JSONObject();
	}

	public Offer getOffer() {
		return new Offer(getRegistrationOffer());
	}
}
