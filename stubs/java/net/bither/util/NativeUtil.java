/*
 * Stand-in for the native JPEG library's NativeUtil, which no registry here serves: it writes
 * the bitmap as a JPEG of the given quality with Android's own encoder. The optimize flag of the
 * native encoder has no counterpart here.
 */
package net.bither.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {

	public static void compressBitmap(Bitmap bit, int quality, String fileName, boolean optimize) {
		try {
			FileOutputStream out = new FileOutputStream(fileName);
			try {
				bit.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
