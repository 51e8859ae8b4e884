/*
 * Uploads a file over HTTPS and tells a Handler the outcome through a message carrying the
 * Messagedata: UPLOAD_SUCCESS with responsePath set to the reply's url, or UPLOAD_FAIL with it set
 * to loadingFail. The reply is read as XML for its url and size fields. compressUploadFile shrinks
 * a picture into a timestamp-named JPEG in the imcc_scaleImage folder on external storage.
 */
package com.welvivik.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.view.Messagedata;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Locale;

import net.bither.util.NativeUtil;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

public class UploadUtil {

	/**
	 * The what codes a receiving handler must match on.
	 */
	public static final int UPLOAD_SUCCESS = 8;
	public static final int UPLOAD_FAIL = 9;

	//保存压缩文件路径
	private static String scaleSaveDir = Environment.getExternalStorageDirectory()
	.getPath()+"/imcc_scaleImage";

	public static void uploadFile(File file, HttpRequest.HttpMethod httpMethod,
			String requestPath, Messagedata msgdata,Integer fileFlag,Handler handler ){

		Log.i("=========>进入uploadFile  msgdata.getmessage is",msgdata.getMessage());
		RequestParams params = new RequestParams();

		// The message text with every uploading_ removed is taken as the picture path, so
		// uploading_/sdcard/a.jpg gives /sdcard/a.jpg.
		String filePath = StringUtil.subString(msgdata.getMessage(), "uploading_");

		File uploadFile = compressUploadFile(filePath);

		params.addBodyParameter("file", uploadFile);

		String result;
		try {
			result = HttpsUtils.send(requestPath, file, file.getName());

			if (result != null && result.length() > 0) {
				Document doc = DocumentHelper.createDocument(); 
				try {
					// Success needs all three: size text present, size above 0 and a non-empty
					// url. Size text that is not a number throws NumberFormatException, which
					// neither catch block here handles.
					String responseName = DomXmlTool.analyzeModel(doc, result, "url");

					String sizeText = DomXmlTool.analyzeModel(doc,result, "size");
					if (!sizeText.isEmpty()) {
						long size = Long.valueOf(sizeText);
						if (size > 0) {
							if (responseName != null && !responseName.equals("")) {
								msgdata.setResponsePath(responseName);
    							Log.i("==============handler is"+handler,"msgdata is: "+msgdata);

    							// Posts to the handler's thread; the return then skips the failure
    							// report below.
    							handler.obtainMessage(UPLOAD_SUCCESS, msgdata).sendToTarget();

								Log.i("==============responseName is:",responseName);
								return;
							}
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (DocumentException e) {
					e.printStackTrace();
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Every way but success ends here: no reply, a reply that is not XML, a size of 0, or a
		// reply without a size or url. The caller is told the upload failed.
		msgdata.setResponsePath("loadingFail");
		handler.obtainMessage(UPLOAD_FAIL, msgdata).sendToTarget();
	};

	public static  File compressUploadFile(String path) {

	System.out.println("===========>compressUploadFile path is:"+path);
		// JPEG quality on the 0 to 100 scale.
		int quality = 90;
		Bitmap bitmap = PicUtil.getSmallBitmap(path);
		// Names are second-resolution timestamps, so two compressions in the same second write to
		// the same file.
		String name = DateFormat.format("yyyyMMdd_HHmmss",Calendar.getInstance(Locale.CHINA)) + ".jpg";
		File scaleFileJPEG = new File(scaleSaveDir, name);
		String fileName = scaleFileJPEG.getAbsolutePath();
		// The native call writes the compressed picture to fileName; a fresh File for that path is
		// returned.
		NativeUtil.compressBitmap(bitmap, quality, fileName, true); 
		System.out.println("======>uploadFile path is: " + fileName);
		return new File(fileName);
	}

}
