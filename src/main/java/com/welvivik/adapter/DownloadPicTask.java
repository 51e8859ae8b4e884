/*
 * Downloads one image over HTTP off the UI thread, saves it through PicUtil, and shows it as the
 * left compound drawable of a TextView while a ProgressBar covers the wait. The saved file path is
 * written into the Messagedata. Both UI callbacks change the views only while the TextView's and
 * ProgressBar's tags still equal imageUrl, so a recycled row now bound to another URL is left
 * alone. If no bitmap comes back, a bundled fallback drawable is shown instead.
 */
package com.welvivik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvivik.contactActivity.MResource;
import com.welvivik.utils.PicUtil;
import com.view.Messagedata;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadPicTask extends AsyncTask<String, Void, Bitmap>{
	public static final String TAG = "DownloadPicTask";
	private ProgressBar loading;
	private TextView textView;
	private Messagedata msgdata;
	private Context context;
	/**
	 * onPreExecute takes it from the row's tag, which the adapter sets to the URL it then passes
	 * to execute; doInBackground sets it from that argument.
	 */
	private String imageUrl;
	
	public DownloadPicTask(Messagedata msgdata,TextView textView,ProgressBar loading,Context context){
		this.textView = textView;
		this.msgdata = msgdata;
		this.loading = loading;
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		imageUrl = (String) textView.getTag();
		// Both tags must be non-null here, or equals throws. The first test always holds because
		// imageUrl was just read from that same tag, so only the ProgressBar's tag decides whether
		// the row clears its drawable and shows the spinner.
		if (textView.getTag().equals(imageUrl) && loading.getTag().equals(imageUrl)) {
			textView.setCompoundDrawables(null, null, null, null);
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		HttpClient httpClient = new DefaultHttpClient();
		imageUrl = params[0];
		HttpGet httpGet = new HttpGet(imageUrl);
		Bitmap bitmap = null;
		Log.i(TAG,"doInBackground params : " + imageUrl);
		FileOutputStream fileOutputStream = null;
		BitmapFactory.Options option = new BitmapFactory.Options();
		// A sample size of 1 decodes the full-resolution image with no downscaling.
		option.inJustDecodeBounds = false;
		option.inSampleSize = 1;
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			Log.i(TAG,"doInBackground responseCode: " + httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				System.out.println("httpEntity is: " + httpEntity);
				if (httpEntity != null) {
					InputStream inputStream = httpEntity.getContent();
					bitmap = BitmapFactory.decodeStream(inputStream, null, option);
					// The name is the current time to the second, e.g. 20240101_093000.jpg, so two
					// saves within the same second produce the same name.
					String file_name = DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";  
					String savedPath = PicUtil.saveBitmap(bitmap, file_name);
					// The message is replaced by the local path only after a successful save, so a
					// non-200 response or an empty body leaves it unchanged.
					msgdata.setMessage(savedPath);
				}
			}
		}catch (Exception e) {
		}
		// Any failure in the try block is dropped. If decoding worked but saving threw, the bitmap
		// is still returned and shown, but the message keeps its old value. If decoding itself
		// failed, null sends onPostExecute to the fallback branch.
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		
		if(result != null){
			System.out.println("tvContent tag is: " + textView.getTag());
			if(textView.getTag() != null){
				System.out.println("tvContent tag is: " + textView.getTag() + "  \u5bf9\u5e94\u503c\uff1a " + "  " + textView.getTag().equals(imageUrl));
			}
			// This repeats the pre-execute ownership check; a view rebound to a different URL in
			// the meantime keeps whatever it now shows.
			if (textView.getTag().equals(imageUrl) && loading.getTag().equals(imageUrl)) {
				System.out.println("tvContent tag  \u63a5\u5165");
				loading.setVisibility(View.GONE);
				Drawable myImage = new BitmapDrawable(result);
				// setCompoundDrawables draws nothing without bounds, so they are set to the
				// bitmap's own pixel size.
				myImage.setBounds(0, 0, result.getWidth(), result.getHeight());
				textView.setCompoundDrawables(myImage, null, null, null);
			}
		}else{
			Drawable myImage = context.getResources().getDrawable(MResource.getIdByName(context, "drawable", "imcc_agx"));
			// The fallback gets a fixed 140x50 box instead of its intrinsic size.
			myImage.setBounds(0, 0, 140, 50);
			if (textView.getTag().equals(imageUrl) && loading.getTag().equals(imageUrl)) {
				textView.setCompoundDrawables(myImage, null, null, null);
				loading.setVisibility(View.GONE);
			}
		}
	}
}
