/*
 * Loads images by URL into ImageViews. It tries a static in-memory map, then a file in the app
 * cache directory named by the URL's hashCode, then a download. A download is written to that file
 * and decoded from it. Work runs on a shared pool of five threads, and results are set through the
 * activity's UI thread. imageViews records the last URL requested for each view, so a recycled
 * view only receives the bitmap for its latest request.
 */
package com.obvalio.net_img;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.obvalio.shop.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 网络图片加载：内存缓存、缓存目录文件缓存，再从网络下载 */
public class Net_img_ImageLoader {

	/**
	 * Static, so it is shared by every loader instance. Entries are only added here, never
	 * removed.
	 */
	private static Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	// 每个ImageView最后一次要显示的URL
	private static Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private static ExecutorService executorService = Executors.newFixedThreadPool(5);

	private File cacheDir;

	public Net_img_ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "net_img");
		cacheDir.mkdirs();
	}

	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The placeholder stays until the background load finishes, and remains if the load fails.
		imageView.setImageResource(R.drawable.no_pic);
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap bmp = getBitmap(url);
				if (bmp == null) {
					return;
				}
				memoryCache.put(url, bmp);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Checked on the UI thread because the view may have been rebound to
						// another URL while this one loaded.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		// The file name is the decimal hashCode of the URL; for example, a hash of -42 gives the
		// file "-42".
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		if (f.exists()) {
			Bitmap b = BitmapFactory.decodeFile(f.getPath());
			// A file that fails to decode falls through to a fresh download, which overwrites it.
			if (b != null) {
				return b;
			}
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
			os.close();
			is.close();
			conn.disconnect();
			// Decoding from the saved file instead of the stream means the bytes are already
			// cached for the next call.
			return BitmapFactory.decodeFile(f.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			// A null result makes DisplayImage keep the placeholder.
			return null;
		}
	}
}
