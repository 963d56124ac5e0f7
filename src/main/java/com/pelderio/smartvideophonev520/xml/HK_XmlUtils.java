/*
 * Downloads a whole page over HTTP into memory and decodes it with the caller's charset. It
 * returns null for any non-200 status, timeout or I/O error, so callers check a single value.
 */
package com.pelderio.smartvideophonev520.xml;

import com.pelderio.smartvideophonev520.utils.HK_LOG;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches web pages for the web threads.
 */
public class HK_XmlUtils {
	private static HK_XmlUtils instance = null;

	public static synchronized HK_XmlUtils getInstance() {
		if (instance == null) {
			instance = new HK_XmlUtils();
		}
		return instance;
	}

	/**
	 * The body of an HTTP GET of url decoded with charset; null on any failure.
	 */
	public String mGetUrlData(String url, String charset) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 8 s for connecting and 8 s for every read, so a silent server blocks a web
			// thread at most that long per step.
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				baos.write(buf, 0, n);
			}
			in.close();
			return new String(baos.toByteArray(), charset);
		} catch (IOException | IllegalArgumentException e) {
			HK_LOG.getInstance().mLogInfo("HK_XmlUtils", e.toString());
			return null;
		} finally {
			// Runs on every exit, including the early null return, so each call releases its
			// connection.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
