/*
 * Holds the app-wide Volley request queue, and an image loader built on it, in static fields. init
 * must run first, since every other method uses them. Images are cached in memory by URL.
 */
package com.normero.android.devlib.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;

/**
 * Volley 请求队列与图片加载，由 GlobalApplication 初始化
 */
public class RequestManager {
	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		// LruCache's default sizing counts entries, so this keeps the 40 most recently used
		// bitmaps whatever their byte size.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(40);
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static void addRequest(Request<?> request, Object tag) {
		if (tag != null) {
			// A tag lets the caller cancel its requests later through the queue's cancelAll.
			request.setTag(tag);
		}
		mRequestQueue.add(request);
	}

	public static ImageLoader.ImageContainer loadImage(String requestUrl, ImageListener imageListener) {
		// Sizes of 0 load the image at full size.
		return loadImage(requestUrl, imageListener, 0, 0);
	}

	public static ImageLoader.ImageContainer loadImage(String requestUrl, ImageListener imageListener, int maxWidth, int maxHeight) {
		return mImageLoader.get(requestUrl, imageListener, maxWidth, maxHeight);
	}

	/**
	 * @param showDefaultWhileLoading 加载中是否先显示默认图
	 */
	public static ImageListener getImageListener(final ImageView view, final Drawable defaultImageDrawable, final boolean showDefaultWhileLoading) {
		return new ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// Volley first calls this at once with a null bitmap while loading, then again
				// with the result.
				if (response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());
				} else if (showDefaultWhileLoading && defaultImageDrawable != null) {
					view.setImageDrawable(defaultImageDrawable);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the default image replaces whatever is shown, even when
				// showDefaultWhileLoading is false.
				if (defaultImageDrawable != null) {
					view.setImageDrawable(defaultImageDrawable);
				}
			}
		};
	}
}
