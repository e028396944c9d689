package com.welmerex.gaea.client.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/**
	 * Writes the bitmap to path, as PNG when the name ends in ".png", else as JPEG at quality 90.
	 * Missing parent folders are created. Returns false when nothing could be written.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null || bitmap.isRecycled() || path == null || path.length() == 0)
			return false;
		File file = new File(path);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(format, 90, out);
		} catch (IOException e) {
			LogUtil.log("saveBitmap " + path + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Scales the bitmap so its longer side is maxSize pixels, keeping its proportions. A bitmap
	 * that already fits is returned as it is.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longer = Math.max(width, height);
		if (longer <= maxSize)
			return bitmap;
		float scale = maxSize / (float) longer;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}
}
