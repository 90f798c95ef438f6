/*
 * Turns a JSON consent response into a ConsentResult, keeping only the source string and the dc
 * data-collection setting. The response must hold a body object; without one the method logs and
 * returns null. Other fields are still read with typed getters. A field that is present but cannot
 * be read as its type therefore throws, and the whole parse returns null instead of a partial
 * result.
 */
package app.tornerix.consent;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the caller passed json response to hydrate them to ConsentResult object
 */
public class ConsentResponseParser {


	private static final String TAG = "c";

	public static ConsentResult parseConsentResponse(final JSONObject result) {

		JSONObject consentResultBody = null;
		ConsentResult consentResultFields = null;

		try {

			// Created before the body check, but dropped when the body is missing.
			consentResultFields = new ConsentResult();

			if (result.has("status")) {
				// A status value that cannot be read as an int throws JSONException and fails the
				// whole parse.
				int statusCode = result.getInt("status"); //there is no use of status here
			}

			if (result.has("body")) {
				consentResultBody = result.getJSONObject("body");
			}

			// A null result also ends in null: the NullPointerException from result.has is caught
			// by the generic handler below.
			if (consentResultBody == null) {
				Log.w(TAG, "Malformed consent response");
				return null;
			}

			if (consentResultBody.has("code")) {
				String code = consentResultBody.getString("code"); //not using this value
			}

			if(consentResultBody.has("timestamp")) {
				// A timestamp that cannot be read as a long fails the parse, as with status.
				long timeStamp = consentResultBody.getLong("timestamp"); //not using this value
			}

			if(consentResultBody.has("request_id")) {
				String requestId = consentResultBody.getString("request_id"); //not using this value
			}

			if(consentResultBody.has("pr")) {
				String pr = consentResultBody.getString("pr");
			}

			if(consentResultBody.has("source")){
				consentResultFields.source = consentResultBody.getString("source");

			}

			// Every settings value must be readable as an int. One non-numeric entry fails the
			// whole parse, even when dc itself is valid.
			if(consentResultBody.has("settings")) {
				JSONObject settings = consentResultBody.getJSONObject("settings");
				Iterator<String> settingsKeys = settings.keys();

				Map<String, Integer> dataSettings = new HashMap<>();

				while(settingsKeys.hasNext()){
					String k = settingsKeys.next();
					dataSettings.put(k, settings.getInt(k));
				}

				//hydrating only data collection value
				if(!dataSettings.isEmpty() && dataSettings.containsKey("dc"))
				try {
					// For settings {"dc":1,"x":0}, dataCollection becomes 1. Without a dc key it
					// stays null.
					consentResultFields.dataCollection = dataSettings.get("dc");
				}catch (NumberFormatException e){
					Log.e(ConsentResult.TAG, "could not set value for data collection: " + e.getMessage());
				}catch (Exception e){
					Log.e(ConsentResult.TAG, "could not set value for data collection: " + e.getMessage());
				}

			}

			if(consentResultBody.has("errors")) {
				// Error values are copied only into a local map and do not reach the result, but
				// each one must be readable as a string.
				JSONObject errors = consentResultBody.getJSONObject("errors");
				Iterator<String> errorsKeys = errors.keys();

				Map<String, String> errorFields = new HashMap<>();

				while(errorsKeys.hasNext()){
					String k = errorsKeys.next();
					errorFields.put(k, errors.getString(k));
				}


			}

			if(consentResultBody.has("dt")) {
				String dt = consentResultBody.getString("dt");
			}

			if(consentResultBody.has("idt")) {
				String idt = consentResultBody.getString("idt");
			}

			if(consentResultBody.has("idv")) {
				String idv = consentResultBody.getString("idv");
			}

			if(consentResultBody.has("bk")) {
				String bk = consentResultBody.getString("bk");
			}

		}catch(final JSONException e) {
			Log.e(TAG, "Consent parse error" + e.getMessage());
			return null;
		}catch(final Exception e) {
			Log.e(TAG, "Exception in parsing consent response: " + e);
			return null;
		}

		return consentResultFields;
	}
}
