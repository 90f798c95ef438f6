/*
 * Builds a KruxConfig from a JSON object in two guarded phases. The params section sets the
 * polling and consent flags and a queue size. The publisher, site and services sections then fill
 * in identifiers and endpoint URLs. Any JSON or other exception in either phase is logged and
 * makes the whole result null, so after an error a caller never receives a partly filled config.
 * Every service URL passes through ensureScheme before it is stored.
 */
package app.tornerix.config;

import android.util.Log;
import android.webkit.URLUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {

	private static final String TAG = "a";

	public static KruxConfig parseConfig(final JSONObject j) {
		final KruxConfig r = new KruxConfig();
		try {
			if (j.has("params")) {
				if (j.getJSONObject("params").has("android_request_queue_size_kb")) {
					// A bad or unreadable queue size is caught here, so it only logs and does not
					// abort the parse.
					try {
						com.krux.androidsdk.aggregator.r.a().b(j.getJSONObject("params").getInt("android_request_queue_size_kb"));
					} catch(Exception e) {
						Log.i(TAG, "Did not receive android_request_queue_size_kb. "
								+ "Using size(KB): "
								+ com.krux.androidsdk.aggregator.r.a().g());
					}
				}
				if (j.getJSONObject("params").has("enable_config_polling")) {
					// Boolean.valueOf on the string form yields true only for "true" in any letter
					// case. JSON true gives true, while "yes" or 1 gives false.
					r.enablePolling = Boolean.valueOf(j.getJSONObject("params")
							.get("enable_config_polling").toString());
				}
				if (j.getJSONObject("params").has("consent_active")) {
					r.consentActive = Boolean.valueOf(j.getJSONObject("params").get("consent_active").toString());
				}
			}
		} catch(JSONException e) {
			Log.e(TAG, "Krux Config parse error" + e.getMessage());
			return null;
		} catch(Exception e) {
			Log.e(TAG, "Exception: " + e);
			return null;
		}
		// Reached only when the params phase succeeded. A key that is present but holds a
		// non-object, such as a string under site, throws and makes the method return null.
		try {
			if (j.has("publisher")) {
				if (j.getJSONObject("publisher").has("uuid")) {
					r.publisherUuid = j.getJSONObject("publisher").getString("uuid");
				}
			}
			if (j.has("site")) {
				if (j.getJSONObject("site").has("name")) {
					r.siteName = j.getJSONObject("site").getString("name");
				}
			}
			if (j.has("services")) {
				final JSONObject s = j.getJSONObject("services");
				if (s.has("event")) {
					r.eventUrl = s.getString("event");
					r.eventUrl = ensureScheme(r.eventUrl);
				}
				if (s.has("pixel")) {
					r.pixelUrl = s.getString("pixel");
					r.pixelUrl = ensureScheme(r.pixelUrl);
				}
				if (s.has("userdata")) {
					r.userDataUrl = s.getString("userdata");
					r.userDataUrl = ensureScheme(r.userDataUrl);
				}
				if (s.has("optout")) {
					r.optOutUrl = s.getString("optout");
					r.optOutUrl = ensureScheme(r.optOutUrl);
				}
				if (s.has("transaction")) {
					r.transactionUrl = s.getString("transaction");
					r.transactionUrl = ensureScheme(r.transactionUrl);
				}

				if (s.has("consent_set")) {
					r.consentSetUrl = s.getString("consent_set");
					r.consentSetUrl= ensureScheme(r.consentSetUrl);
				}

				if (s.has("consent_get")) {
					r.consentGetUrl = s.getString("consent_get");
					r.consentGetUrl= ensureScheme(r.consentGetUrl);
				}

				if (s.has("remove")) {
					r.removeUrl = s.getString("remove");
					r.removeUrl= ensureScheme(r.removeUrl);
				}

				if (s.has("portability")) {
					r.portabilityUrl = s.getString("portability");
					r.portabilityUrl= ensureScheme(r.portabilityUrl);
				}
			}
		} catch(JSONException e) {
			Log.e(TAG, "Krux Config parse error" + e.getMessage());
			return null;
		} catch(Exception e) {
			Log.e(TAG, "Exception: " + e);
			return null;
		}
		return r;
	}

    private static String ensureScheme(String url) {
		if (url == null) return null;
		if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
			url = "https:" + url;
		}
		return url;
    }


}
