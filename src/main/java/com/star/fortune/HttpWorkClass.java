/*
 * Sends a GET to the stored URL, or a POST of the name/value pairs as a UTF-8 form, and returns
 * the reply body as UTF-8 text. Both calls go through call, which sets 10-second connect and read
 * timeouts, returns "" for any status other than 200 or any exception, and always disconnects.
 */
package com.star.fortune;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Plain HTTP client for the screens: each call returns the reply's body, or "" on any failure,
 * which the screens read as "no network".
 */
public class HttpWorkClass {
	private final String url;
	private final ArrayList<HttpParams> params;

	public HttpWorkClass(String url, ArrayList<HttpParams> params) {
		this.url = url;
		this.params = params;
	}

	public String callHttpGetWithUrl() {
		return call(null);
	}

	public String callHttpPost() {
		StringBuilder form = new StringBuilder();
		try {
			for (HttpParams p : params) {
				if (form.length() > 0) form.append('&');
				// A null value is sent as an empty string, so "a" with null becomes "a=".
				form.append(URLEncoder.encode(p.name, "UTF-8")).append('=').append(URLEncoder.encode(p.value == null ? "" : p.value, "UTF-8"));
			}
		} catch (Exception e) {
			return "";
		}
		return call(form.toString());
	}

	private String call(String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// Only 200 counts; a redirect or any other success code also gives "".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return "";
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The whole body is buffered before decoding, so a UTF-8 character split across two
			// reads still decodes intact.
			for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			return "";
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
