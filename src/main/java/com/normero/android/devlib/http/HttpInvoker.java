/*
 * Sends blocking POST requests over HttpURLConnection and returns the response body as text. Form
 * posts and multipart uploads each build the whole body in memory, then send writes it at a fixed
 * length and reads the reply. Callers get I/O failures as MyInvokeException and any status but 200
 * as MyServerStatusException. The multipart writers are public, so Volley uploads can build the
 * same body.
 */
package com.normero.android.devlib.http;

import android.content.Context;

import com.normero.android.devlib.exception.MyInvokeException;
import com.normero.android.devlib.exception.MyServerStatusException;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 同步的 HTTP 请求，在后台线程中调用
 */
public class HttpInvoker {
	private static final int TIMEOUT = 20 * 1000;
	/**
	 * Fixed once per process from the start time, and also used in GsonMultiPartRequest's content
	 * type.
	 */
	public static final String BOUNDARY = "----devlib" + Long.toHexString(System.currentTimeMillis());

	/**
	 * The context is not used; this overload forwards to post(url, params).
	 */
	public static String post(Context context, String url, Map<String, String> params) throws MyInvokeException, MyServerStatusException {
		return post(url, params);
	}

	/** 表单 POST，返回响应文本 */
	public static String post(String url, Map<String, String> params) throws MyInvokeException, MyServerStatusException {
		StringBuilder body = new StringBuilder();
		try {
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					// Example: {q: "a b", n: null} becomes q=a+b&n=, in the map's iteration order;
					// a null or empty map sends an empty body.
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
			}
			return send(url, "application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			throw new MyInvokeException("post failed: " + url, e);
		}
	}

	/** multipart POST，文本参数与文件一起上传 */
	public static String postWithFiles(String url, List<NameValuePair> params, Map<String, File> files) throws MyInvokeException, MyServerStatusException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Both params and files must be non-null, since they are iterated directly; text
			// fields are written before files.
			for (NameValuePair pair : params) {
				writeField(out, pair.getName(), pair.getValue());
			}
			for (Map.Entry<String, File> e : files.entrySet()) {
				writeFile(out, e.getKey(), e.getValue());
			}
			writeEnd(out);
			return send(url, "multipart/form-data; boundary=" + BOUNDARY, out.toByteArray());
		} catch (IOException e) {
			throw new MyInvokeException("upload failed: " + url, e);
		}
	}

	/**
	 * Writes one text part; a null value is sent as an empty string.
	 */
	public static void writeField(OutputStream out, String name, String value) throws IOException {
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name
				+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + (value == null ? "" : value) + "\r\n").getBytes("UTF-8"));
	}

	public static void writeFile(OutputStream out, String name, File file) throws IOException {
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		// The whole file is copied into out, so with a byte-array stream all of it sits in memory.
		InputStream in = new FileInputStream(file);
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		out.write("\r\n".getBytes("UTF-8"));
	}

	/**
	 * The closing boundary must come after every part, or the body is not terminated.
	 */
	public static void writeEnd(OutputStream out) throws IOException {
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}

	private static String send(String url, String contentType, byte[] body) throws IOException, MyServerStatusException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			// Fixed-length mode streams the body without buffering it and requires exactly
			// body.length bytes to be written.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Only 200 counts as success; any other code, including other 2xx codes, is thrown
			// with its value.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new MyServerStatusException(conn.getResponseCode());
			}
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, result);
			in.close();
			// Decoded as UTF-8, whatever charset the server declares.
			return result.toString("UTF-8");
		} finally {
			// disconnect runs on every path, including when a status error is thrown.
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
