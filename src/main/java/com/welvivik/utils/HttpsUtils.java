package com.welvivik.utils;

import com.thread.ImSendThread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the imcc packets and uploads files over HTTP(S).
 */
public class HttpsUtils {

	/**
	 * Applies to connecting and to reading separately, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	/** The packets declare gbk in their XML declaration and are sent in it. */
	private static final String CHARSET = "GBK";

	/** Kept per thread, so only the requests of the thread that set it report to it. */
	private static final ThreadLocal<ImSendThread.OnSendListener> sendListener = new ThreadLocal<ImSendThread.OnSendListener>();

	public static void setSendListener(ImSendThread.OnSendListener listener) {
		sendListener.set(listener);
	}

	/**
	 * Posts one packet and returns the reply, or "ERROR:reason" when the request fails.
	 */
	public static String sendHttpsReq(String xml, String url) {
		// Read on the calling thread, so this is the listener that thread set.
		ImSendThread.OnSendListener listener = sendListener.get();
		try {
			HttpURLConnection conn = open(url);
			conn.setRequestProperty("Content-Type", "text/xml; charset=" + CHARSET);
			OutputStream out = conn.getOutputStream();
			// Encoded as GBK to match the Content-Type above.
			out.write(xml.getBytes(CHARSET));
			out.close();
			// read throws on any status but 200, so those also end in sendFail and an ERROR reply.
			String reply = read(conn);
			if (listener != null) {
				listener.sendSucess();
			}
			return reply;
		} catch (IOException e) {
			if (listener != null) {
				listener.sendFail();
			}
			// Callers tell a failure by this prefix; a null exception message gives "ERROR:null".
			return "ERROR:" + e.getMessage();
		}
	}

	/**
	 * Uploads a file as the multipart part "file" and returns the reply.
	 */
	public static String send(String url, File file, String fileName) throws IOException {
		String boundary = "----imcc" + System.currentTimeMillis();
		HttpURLConnection conn = open(url);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
				+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		copy(in, out);
		in.close();
		// The CRLF ends the file bytes; the trailing "--" marks the last part.
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		// Unlike sendHttpsReq, failures are thrown, not reported to a listener.
		return read(conn);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// Asking for the status sends the request and waits for the reply headers.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		copy(in, body);
		in.close();
		// Replies are decoded as UTF-8, though requests go out as GBK.
		return body.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// read returns -1 at end of stream; only the n bytes read are written, as a chunk can be
		// short.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
