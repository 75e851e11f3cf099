package com.daldenia.utiljft.download;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Plain HTTP GETs; each request gets its own client, so an unread response never blocks the next.
 */
public class HttpHelper {

	public HttpResponse getResponse(String url) {
		return execute(new HttpGet(url));
	}

	/**
	 * Asks for the bytes from "from" to the end of a file of "size" bytes.
	 */
	public HttpResponse getRangeResponse(String url, long from, int size) {
		HttpGet get = new HttpGet(url);
		// The range end is inclusive: from 100 with size 1000 asks for "bytes=100-999".
		get.addHeader("Range", "bytes=" + from + "-" + (size - 1));
		return execute(get);
	}

	/**
	 * The response's entity, or null when there is no response or its status is neither 2xx nor
	 * 416 (range not satisfiable).
	 */
	public HttpEntity getEntity(HttpResponse response) {
		if (response == null) {
			return null;
		}
		int status = response.getStatusLine().getStatusCode();
		// 416 is passed through so the caller can tell a range past the file's end from a failure.
		if ((status >= 200 && status < 300) || status == 416) {
			return response.getEntity();
		}
		return null;
	}

	private HttpResponse execute(HttpGet get) {
		HttpParams params = new BasicHttpParams();
		// Allows 10 s to connect and 20 s without data while reading.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		// The client is not kept, so its connection must not stay open after the answer is read.
		get.addHeader("Connection", "close");
		try {
			return new DefaultHttpClient(params).execute(get);
		} catch (IOException e) {
			// An I/O failure gives null, which getEntity also turns into null, so callers need
			// only one check.
			return null;
		}
	}
}
