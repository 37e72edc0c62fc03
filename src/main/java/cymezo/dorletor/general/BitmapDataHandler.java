/*
 * Keeps downloaded images as PNG files named by hashing their URL, so lookups need only the URL;
 * RUtils must have a context before any call.
 */
package cymezo.dorletor.general;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cymezo.dorletor.apk.ApkHandler;

/**
 * PNG cache in the cache dir of RUtils' context. A URL (or a plain name such as "k_start.png")
 * is kept as the MD5 of its text plus ".png".
 */
public class BitmapDataHandler {

	/**
	 * The cache file's path, whether it exists or not.
	 */
	public static String getFilePath(String url) {
		return new File(RUtils.getContext().getCacheDir(), ApkHandler.MD5(url) + ".png").getAbsolutePath();
	}

	public static boolean isExis(String url) {
		// Only checks that a file exists, not that it decodes.
		return new File(getFilePath(url)).exists();
	}

	/**
	 * Writes the bitmap as PNG; a null bitmap (undecodable download) is not saved.
	 */
	public static void saveToPNG(Bitmap bitmap, String url) {
		if (bitmap == null) {
			Log.e("CymeZo", "图片无效，未缓存：" + url);
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(getFilePath(url));
			// PNG is lossless, so the quality of 100 is ignored; an existing file for the URL is
			// overwritten.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e("CymeZo", "图片缓存失败：" + url);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Null when the URL has no cached file.
	 */
	public static Bitmap getDiskBitmap(String url) {
		if (!isExis(url)) {
			return null;
		}
		// decodeFile gives null for a file that cannot be decoded.
		return BitmapFactory.decodeFile(getFilePath(url));
	}
}
