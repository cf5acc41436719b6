/*
 * Performs blocking HTTP requests with 10-second connect and read timeouts and reads the whole
 * reply as a UTF-8 string. get and the form post share open and read, and post of a RequestVo adds
 * parsing, turning a JSON error into null as well. The calls block, so the screens shown run them
 * on ThreadPoolManager threads.
 */
package com.meltavel.vod.newwork;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meltavel.vod.domain.RequestVo;
import com.meltavel.vod.utils.Logger;

import org.apache.http.NameValuePair;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * HTTP in UTF-8. Every call returns null when the request fails or the body is empty.
 */
public class NetUtil {

	public static String get(String url) {
		try {
			// Opening does not send the request; read's getResponseCode does.
			return read(open(url));
		} catch (IOException e) {
			Logger.v("joychang", "get " + url + " failed: " + e);
			return null;
		}
	}

	/**
	 * A form-encoded POST of params to url.
	 */
	public static String post(String url, List<NameValuePair> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				// A null value is sent as empty: pairs (q, "tv show") and (p, null) give
				// q=tv+show&p=.
				String value = pair.getValue() == null ? "" : pair.getValue();
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			HttpURLConnection conn = open(url);
			// Method and output must be set before getOutputStream, which starts the request.
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (IOException e) {
			Logger.v("joychang", "post " + url + " failed: " + e);
			return null;
		}
	}

	/**
	 * Posts to reqVo.requestUrl and hands the body to reqVo.jsonParser.
	 */
	public static Object post(RequestVo reqVo) {
		// The post carries an empty form, so all the server needs is in the url's query.
		String content = post(reqVo.requestUrl, new ArrayList<NameValuePair>());
		if (content == null) {
			return null;
		}
		try {
			// Only JSONException is caught; the result comes back as Object and the caller casts
			// it.
			return reqVo.jsonParser.parseJSON(content);
		} catch (JSONException e) {
			Logger.v("joychang", "bad reply from " + reqVo.requestUrl + ": " + e);
			return null;
		}
	}

	public static boolean hasNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// info is null when no network is active.
		return info != null && info.isConnected();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// Any status but 200 gives null without reading the body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// An empty body also gives null, so callers see one value for every failure.
		return out.size() == 0 ? null : out.toString("UTF-8");
	}
}
