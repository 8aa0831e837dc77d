/*
 * Fetches single ads and the SDK's key/value settings from a server over GET with a query string,
 * and keeps the last accepted settings reply in shared preferences. sync asks the server through
 * requestSettings, which parses the reply with readSettings and only then saves the raw JSON. On
 * any failure, sync falls back to saved, which parses that stored JSON again. Every request goes
 * through request, which treats a null or empty reply as an error, and through requestUrl, which
 * appends the parameters to the URL's path. Network and parse failures become MOException, which
 * the public methods log and turn into null.
 */
package com.ralnelia.lohsy.ljsomsh.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnelia.lohsy.sdk.MOException;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTLog;
import com.ralnelia.lohsy.sdk.SdkUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 설정 Ad Object.
 *
 */
public final
class AdConfig extends AdBase implements PTConstants
{
	// region Variable Definition

	private	String							lastJson		= null;
	/**
	 * Starts at -1 until a settings reply carries "version"; a reply without it keeps the current
	 * value.
	 */
	private int                         version         = -1;

	/**
	 * Maps setting name to value. It is filled only by readSettings, from the reply's "values"
	 * object.
	 */
	private Hashtable<String, String>   cache           = new Hashtable<String, String>();

	// endregion


	// --------------------------------------------
	// region Public Methods

	protected
	AdConfig()
	{
		super();
	}

	/**
	 * 광고 하나를 가져옵니다.
	 * @param context
	 *          Android Context
	 * @return AdInfo object, or null on failure.
	 */
	public static
	AdInfo fetchAd(final Context context, final String placement, final int orientation, final int adType, final int frequencyCapping)
	{
	    AdInfo adInfo   = null;

		try {
			final URL url;
			{
				try {
					url = new URL("https://ads.example/api/");
				}
				catch (final MalformedURLException e) {
					throw new MOException(e);
				}
			}

			adInfo = requestAd(context, url, placement, orientation, adType, frequencyCapping);
		}
		catch (MOException e) {
			PTLog.error(e.toString());
		}

		return adInfo;

	}// fetchAd

	/**
	 * 입력된 키에 해당하는 값을 반환한다.
	 *
	 * @param key
	 *          값
	 * @return value 키에 해당하는 값.
	 */
	public
	String getValue(final String key)
	{
		// Hashtable.get throws on a null key, so null and empty keys return null here instead.
		if (null == key || key.isEmpty()) {
			return null;
		}

		return this.cache.get(key);
	} // getValue

	/**
	 * 설정파일 버젼을 가져온다.
	 * @return version
	 */
	public
	int getVersion()
	{
		return this.version;
	}

	// endregion

	// --------------------------------------------
	// region Internals

	private static
	AdInfo requestAd(final Context context, final URL url, final String placement, final int orientation, final int adType, final int frequencyCapping)
	throws MOException
	{
		final Map<String, String> params = new HashMap<String, String>();
		params.put("pkg", context.getPackageName());
		params.put("slot", placement);
		params.put("orientation", String.valueOf(orientation));
		params.put("type", String.valueOf(adType));
		params.put("cap", String.valueOf(frequencyCapping));
		try {
			// A slot the server has no ad for answers a non-zero code: no ad, not an error.
			final JSONObject json = new JSONObject(request(url, null, params, null));
			final JSONObject ad = json.optJSONObject("ad");
			// A reply without "code" reads as -1, and a reply without an "ad" object also gives
			// null. For example, {"code":0,"ad":{}} yields an AdInfo.
			return (0 == json.optInt("code", -1) && null != ad) ? new AdInfo(ad) : null;
		}
		catch (final JSONException e) {
			throw new MOException(e);
		}
	}

	private static
	AdConfig parseAd(final String json)
	throws MOException {
		try {
			// Passing null makes readSettings build a fresh AdConfig, so each parse starts from
			// version -1 and an empty cache.
			return readSettings(null, new JSONObject(json));
		}
		catch (final JSONException e) {
			throw new MOException(e);
		}
	}// parseAd

	/**
	 * Syncs the settings from the server; when that fails, the last saved settings, or null when
	 * none were saved.
	 */
	public static
	AdConfig sync(final Context context)
	{
		try {
			return requestSettings(context, new URL("https://ads.example/api/settings"));
		}
		catch (final MOException | MalformedURLException e) {
			PTLog.error("AdConfig sync: " + e);
		}
		// Reached only when the URL, the request or the parse failed.
		return saved(context);
	}

	private static
	AdConfig requestSettings(final Context context, final URL url)
	throws MOException
	{
		final Map<String, String> params = new HashMap<String, String>();
		params.put("pkg", context.getPackageName());
		params.put("platform", "android");
		final String json = request(url, null, params, null);
		final AdConfig config = parseAd(json);
		// Only settings the server accepted are kept for the next start.
		saveJson(context, json);
		// The raw reply is kept on the instance as well as in shared preferences.
		config.lastJson = json;
		return config;
	}

	private static
	AdConfig readSettings(final AdConfig self, final JSONObject json)
	throws MOException
	{
		// A missing "code" reads as -1, so a reply without it is refused too. For example,
		// {"version":3} throws with its "msg".
		if (0 != json.optInt("code", -1)) {
			throw new MOException("settings refused: " + json.optString("msg"));
		}
		final AdConfig config = (null != self ? self : new AdConfig());
		// If the reply says "version": 5, the version becomes 5; with no version, a new object
		// keeps -1.
		config.version = json.optInt("version", config.version);
		final JSONObject values = json.optJSONObject("values");
		if (null != values) {
			final Iterator<String> keys = values.keys();
			while (keys.hasNext()) {
				final String key = keys.next();
				// optString turns non-string values into text, so the number 3 is stored as "3".
				config.cache.put(key, values.optString(key));
			}
		}
		return config;
	}

	private native
	String b() throws MOException;

	private static
	String requestUrl(final URL aasUrl, final Map<String, String> params, final String json, final String method)
	throws MOException
	{
		final String url   = aasUrl.getPath();
		final String query = SdkUtil.buildQuery( params, json );

		try {
			// Protocol, host and port are carried over, and the query is joined to the path. For
			// example, "/api/" becomes "/api/?" followed by the built query; a path that already
			// holds '?' gets '&' instead.
			return SdkUtil.httpRequest(
					new URL(aasUrl.getProtocol(), aasUrl.getHost(), aasUrl.getPort(), url + (0 <= url.indexOf('?') ? '&' : '?') + query),
					"GET", method, Boolean.TRUE);
		}
		catch (final MalformedURLException e) {
			throw new MOException(e);
		}
	}// requestUrl

	private static
	String request(final URL aasUrl, final String json, final Map<String, String> params, final String method)
	throws MOException
	{
		final String response = requestUrl(aasUrl, params, json, method);
		// An empty body counts as a failure, so callers never parse an empty string.
		if (null == response || response.isEmpty()) {
			throw new MOException("no response from " + aasUrl.getHost());
		}
		return response;
	}

	private static
	void saveJson(final Context context, final String json)
	{
		final SharedPreferences.Editor editor = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).edit();
		// A null JSON is stored as "", which hasJson then reports as no saved settings.
		editor.putString("mosdk.aas.json", (null != json ? json : ""));
		editor.apply();
	}// saveJson

	public static
	boolean hasJson(final Context context) {
		final String json = AdConfig.loadJson(context);
		return (null != json && 0 < json.length());
	}// hasJson

	/**
	 * The settings the last sync saved (plugins start with them), or null when none were saved.
	 */
	public static
	AdConfig saved(final Context context)
	{
		try {
			// Saved JSON that no longer parses, or that carries a non-zero code, is logged and
			// yields null.
			return hasJson(context) ? parseAd(loadJson(context)) : null;
		}
		catch (final MOException e) {
			PTLog.error("AdConfig saved: " + e);
			return null;
		}
	}// saved

	private static
	String loadJson(final Context context)
	{
		String json = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE).getString( "mosdk.aas.json", "" );
		return (null != json && !json.isEmpty() ? json : "");
	}// loadJson

	// endregion

}
