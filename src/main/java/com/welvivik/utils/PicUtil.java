package com.welvivik.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welvivik.service.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PicUtil {

	/** The longest side a picture is reduced to before upload. */
	private static final int SMALL_SIZE = 800;

	public static Bitmap getPicBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Decodes a reduced copy, halving the size until its longest side fits SMALL_SIZE.
	 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the size into options, allocating no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Halves until it fits: 3000x2000 gives 3000, 1500, then 750, so sampleSize 4. An
		// undecodable file leaves the size at -1, so the loop ends at once and the decode below
		// returns null.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > SMALL_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Saves the picture as a JPEG under imcc/image and returns the file's path.
	 */
	public static String saveBitmap(Bitmap bitmap, String fileName) throws IOException {
		File dir = new File(Constant.SD_FILE_PATH + "/imcc/image");
		dir.mkdirs();
		// An existing file of the same name is overwritten.
		File file = new File(dir, fileName);
		FileOutputStream out = new FileOutputStream(file);
		try {
			// finally closes the stream even when compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}
}
