/*
 * Looks the URL up in a static cache first. On a miss, it starts one AsyncTask that downloads and
 * decodes the picture, then on the UI thread caches it and sets it on the view. The map is only
 * touched from download() and onPostExecute, which both run on the UI thread.
 */
package com.obrevo.tas.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Fetches a picture off the UI thread and sets it on an ImageView. A null, empty or unreachable
 * URL leaves the view as it is.
 */
public class ImageDownloader {

	// 받은 그림 (호출하는 쪽에서 clear() 한다)
	public static HashMap<String, Bitmap> mImageCache = new HashMap<String, Bitmap>();

	public static void download(String url, ImageView view) {
		if (url == null || url.length() == 0) {
			return;
		}
		// A hit is set at once, without a background task.
		Bitmap bitmap = mImageCache.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			// Each miss starts its own download, so two calls for the same URL before the first
			// finishes fetch the picture twice.
			new MyTask(url, view).execute();
		}
	}

	private static class MyTask extends AsyncTask<Void, Void, Bitmap> {

		private String url;
		private ImageView view;

		public MyTask(String url, ImageView view) {
			this.url = url;
			this.view = view;
		}

		@Override
		public Bitmap doInBackground(Void... voids) {
			try {
				InputStream is = new URL(url).openStream();
				try {
					// decodeStream returns null for data it cannot decode, and such a result is
					// neither cached nor shown.
					return BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			} catch (Exception e) {
				Log.e("ImageDownloader", url + ": " + e);
				return null;
			}
		}

		@Override
		public void onPostExecute(Bitmap bitmap) {
			// Failed downloads are not cached, so a later call for the same URL tries again.
			if (bitmap != null) {
				mImageCache.put(url, bitmap);
				// The view is set even if it has been reused for another URL since the task
				// started.
				view.setImageBitmap(bitmap);
			}
		}
	}
}
