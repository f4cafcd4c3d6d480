/*
 * Keeps one shared Volley request queue and an image loader backed by BitmapLruCache. getInstance
 * creates them lazily from the first context it receives. Requests go through addToRequestQueue,
 * which fixes their timeout and retry count, and clearRequest cancels every request in the queue.
 */
package com.dravelin.camon.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dravelin.camon.common.MLog;

public class VolleyManager {
	private final String TAG = "VolleyManager>>>%s";

	/**
	 * 256 * 1024 = 262144 bytes, passed to Volley as the cache size when the queue is built.
	 */
	public final static int DEFAULT_CACHE_SIZE = 1024 * 256;
	public static final int DIVIDER_CACHES_SIZE = 8; // 1/8
	public static final int DIVIDER_BYTES = 1024;
	private static final int DEFAULT_TIMEOUT = 5000;

	private static VolleyManager instance;

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;


	public VolleyManager(Context context) {
		mRequestQueue = Volley.newRequestQueue(context, VolleyManager.DEFAULT_CACHE_SIZE);
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
	}

	public static synchronized void newInstance(Context context) {
		// Replaces any existing instance, along with its queue and loader.
		instance = new VolleyManager(context);
	}

	/**
	 * The context is used only when no instance exists yet.
	 */
	public static synchronized VolleyManager getInstance(Context context) {
		if (null == instance)
			newInstance(context);

		return instance;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		// no retries, constant timeout
		req.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 0, 1.0F));
		mRequestQueue.add(req);
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public void clearRequest() {
		MLog.d(TAG, "clearRequest");

		mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {

			@Override
			public boolean apply(Request<?> request) {

				MLog.d("//----------------------");
				MLog.d(TAG, "clearRequest");
				MLog.d(TAG, request.getUrl());
				MLog.d("----------------------//");

				// Matching every request cancels all pending and running ones, and Volley delivers
				// no response for a cancelled request.
				return true;
			}
		});
	}
}
