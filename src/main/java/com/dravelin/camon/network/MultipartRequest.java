/*
 * Sends a multipart POST through Volley and passes the response body, as text, to a listener.
 * Callers build the form with addFilePart and addStringPart before the request is queued. All
 * parts go into one shared entity, which getBodyContentType and getBody both read, so the boundary
 * named in the header matches the body. A response charset that cannot be decoded becomes a
 * ParseError for the error listener.
 */
package com.dravelin.camon.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dravelin.camon.common.MLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import khandroid.ext.apache.http.entity.mime.HttpMultipartMode;
import khandroid.ext.apache.http.entity.mime.MultipartEntity;
import khandroid.ext.apache.http.entity.mime.content.FileBody;
import khandroid.ext.apache.http.entity.mime.content.StringBody;

public class MultipartRequest extends Request<String> {
	private final String TAG = "MultipartRequest>>>%s";

	private final Response.Listener<String> mListener;

	/**
	 * Holds every part added so far, in the order the add methods were called.
	 */
	private final MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

	public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		mListener = listener;
	}

	/**
	 * A null file is skipped without any error, so that field is left out of the form.
	 */
	public void addFilePart(String fileKey, File binFile) {
		if (binFile == null)
			return;

		FileBody fb = new FileBody(binFile);
		entity.addPart(fileKey, fb);
	}

	public void addStringPart(HashMap<String, String> params) {
		if (params == null)
			return;

		StringBody sb = null;
		try {

			Set<String> keys = params.keySet();
			// Parts follow the HashMap's iteration order, not the order the caller inserted them.
			// If one value fails to encode, the loop stops and the parts added before it stay in
			// the entity.
			for (String key : keys) {
				sb = new StringBody(params.get(key), Charset.forName("UTF-8"));
				entity.addPart(key, sb);
			}
		} catch (UnsupportedEncodingException e) {
			VolleyLog.e("UnsupportedEncodingException");
		}
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Returns a new, empty map, so this request adds no headers of its own.
		Map<String, String> headers = new HashMap<String, String>();
		Iterator<String> iterator = headers.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			MLog.d(TAG, "[API]HEADER" + key + ":" + headers.get(key));
		}
		Log.d("", "===============================================");

		return headers;
	}

	@Override
	public String getBodyContentType() {
		MLog.d(TAG, "[API] ContentType : " + entity.getContentType());
		// The value carries the boundary generated by the entity, which getBody writes between the
		// parts.
		return entity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// If writing fails, the bytes written before the failure are still returned, possibly
		// none.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			entity.writeTo(bos);
		} catch (IOException e) {
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
			e.printStackTrace();
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Response<String> parseResponse;
		try {
			// parseCharset reads the Content-Type header, and Volley falls back to ISO-8859-1 when
			// no charset is given.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			writeLog("", jsonString);

			// The response's cache headers decide how long Volley may reuse the stored entry.
			parseResponse = Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			writeLog("", "UnsupportedEncodingException");

			parseResponse = Response.error(new ParseError(e));
		}

		return parseResponse;
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}

	/**
	 * The label is fixed text, whatever request this instance sent.
	 */
	private void writeLog(String params, String result) {
		MLog.d("<============================");
		MLog.d("api : profile update");
		MLog.d("params : " + params);
		MLog.d("result : " + result);
		MLog.d("============================>");
	}
}
