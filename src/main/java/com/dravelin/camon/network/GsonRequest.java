/*
 * A Volley request that posts a form and turns the reply into an object of clazz. The caller
 * builds it with a URL and both listeners, then sets clazz, params and, if needed, headers before
 * queuing it. Volley reads getParams and getHeaders when sending, decodes the body in
 * parseNetworkResponse and hands the object to deliverResponse.
 */
package com.dravelin.camon.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * POST request whose params go as the form body; the answer is parsed with Gson into clazz. A parse
 * failure goes to the error listener.
 */
public class GsonRequest<T> extends Request<T> {
	/**
	 * One Gson per request; it needs no setup beyond the class to build.
	 */
	private final Gson gson = new Gson();
	private final Response.Listener<T> mListener;

	/**
	 * Must be set before the request is queued, because parseNetworkResponse passes it to Gson.
	 */
	private Class<T> clazz;
	private Map<String, String> params;
	private Map<String, String> headers;

	public GsonRequest(String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		mListener = listener;
	}

	public void setClazz(Class<T> clazz) {
		this.clazz = clazz;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	/**
	 * A null map keeps the request's own headers.
	 */
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header; Volley's parser falls back to
			// ISO-8859-1 when none is given.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The parsed object is returned with cache entry data taken from the response headers.
			return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
}
