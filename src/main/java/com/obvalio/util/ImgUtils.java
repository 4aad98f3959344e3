/*
 * Helpers for bitmaps: scaling one, making the app folder on external storage, and saving a bitmap
 * there as JPEG.
 */
package com.obvalio.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class ImgUtils {
	
	/**文件路径*/
	private final static String WORKPLACE_SDCARD_PATH = "/wwwpkpk8cn/";
	

	/**
	 * Scales by the given factors with filtering, so a 200 by 100 bitmap at 0.5 and 0.5 becomes
	 * 100 by 50. The input bitmap is not recycled here.
	 */
	public static Bitmap scale(Bitmap bitmap, float scaleWidth, float scaleHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);
		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return resizedBitmap;
	}

	public static void createPath(String path) {
		File file = new File(path);
		if (!file.exists()) {
			// mkdir makes only the last folder and its result is ignored, so a missing parent
			// leaves the path absent.
			file.mkdir();
		}
	}
	
	/**
	 * 创建根缓存目录 返回根目录 路径
	 * 
	 * @return
	 */
	public static String genProjectPath() {
		File rootdir = Environment.getExternalStorageDirectory(); //获取 sd卡路径
		String filePath = rootdir.getPath() + WORKPLACE_SDCARD_PATH;
		createPath(filePath);
		return filePath;
	}

	/**
	 * Writes JPEG at quality 50. Returns false for a null bitmap, a missing parent folder or any
	 * exception, and closes the stream whenever it was opened.
	 */
	public static boolean toFile(Bitmap bitmap, File file) {
		if (bitmap != null) {
			FileOutputStream fos = null;
			try {
				if (file.getParentFile().exists()) {
					fos = new FileOutputStream(file);
					return bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				}
			} catch (Exception e) {
				Log.e("TOFile", file.getPath(), e);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return false;
	}

}
