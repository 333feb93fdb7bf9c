// Replacement for the outside request library's Sender, written from its callers:
// POSTs a request's parameters to <address>/<functionName> as a UTF-8 form on a worker thread,
// parses the reply with the request's results() and calls the listener on that worker thread.
// Request and listener types are not linked: callers pair them loosely.
package com.infinite.network.sender;

import com.infinite.network.request.IRequest;
import com.infinite.network.request.RequestListener;
import com.infinite.network.result.BaseResultEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class Sender {
	private static final String NETWORK_ERROR = "网络连接失败";
	private static final String PARSE_ERROR = "数据解析失败";
	private static final String SERVER_ERROR = "服务器异常";

	public void send(final IRequest<?> request, final RequestListener<?> listener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				deliver(request, listener);
			}
		}, "Sender-" + request.getFunctionName());
		thread.setDaemon(true);
		thread.start();
	}

	@SuppressWarnings("unchecked")
	private void deliver(IRequest<?> request, RequestListener<?> listener) {
		RequestListener<Object> l = (RequestListener<Object>) listener;
		String body;
		try {
			body = post(request);
		} catch (Exception e) {
			body = null;
		}
		if (ValidateUtil.isNull(body)) {
			l.onError(new Exception(NETWORK_ERROR), request);
			return;
		}
		BaseResultEntity<Object> result;
		try {
			result = (BaseResultEntity<Object>) request.results(unwrap(body));
		} catch (RuntimeException e) {
			result = null;
		}
		if (result == null) {
			l.onError(new Exception(PARSE_ERROR), request);
		} else if ("000".equals(result.getRespCode())) {
			l.onReceived(result, request);
		} else {
			String message = result.getRespMessage();
			l.onError(new Exception(ValidateUtil.isNull(message) ? SERVER_ERROR : message), request);
		}
	}

	/** Returns the reply body, or null when the server did not answer 200. */
	private String post(IRequest<?> request) throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, Object> p : request.getParameters().entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			Object value = p.getValue();
			form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
		}
		byte[] data = form.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(request.getConnectionAddr() + "/"
				+ request.getFunctionName()).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** Takes the JSON text out of an ASMX <string> wrapper; other bodies are returned as they are. */
	private String unwrap(String body) {
		String s = body.trim();
		if (!s.startsWith("<")) {
			return s;
		}
		int start = s.indexOf("<string");
		int end = s.lastIndexOf("</string>");
		if (start < 0 || end < 0) {
			return s;
		}
		start = s.indexOf('>', start) + 1;
		if (start <= 0 || start > end) {
			return s;
		}
		return s.substring(start, end).replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}
}
