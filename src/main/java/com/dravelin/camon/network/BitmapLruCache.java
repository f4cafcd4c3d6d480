package com.dravelin.camon.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of the image loader: an eighth of the process's memory, counted in kilobytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public BitmapLruCache() {
		super((int) (Runtime.getRuntime().maxMemory() / VolleyManager.DIVIDER_BYTES) / VolleyManager.DIVIDER_CACHES_SIZE);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount() / VolleyManager.DIVIDER_BYTES;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
