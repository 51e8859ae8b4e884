/*
 * Shows one picture full screen. Layout and view ids are looked up by name through MResource, and
 * the image is decoded by PicUtil from the filePath intent extra. A tap on the image closes the
 * screen with a zoom-out exit animation.
 */
package com.welvivik.contactActivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welvivik.utils.PicUtil;

public class ShowPicActivity extends Activity {

	ImageView pictureView;
	
	String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplicationContext(), "layout", "imcc_picture_layout"));
		pictureView = (ImageView)findViewById(MResource.getIdByName(this,"id", "imcc_picture_detail"));
		if(getIntent()!=null){
			filePath = getIntent().getStringExtra("filePath");
			System.out.println("showVoiceDialog filePath is: "+filePath);
			// With a null or empty path the ImageView stays empty.
			if(filePath!=null && !filePath.equals("")){
				Bitmap bitmap = PicUtil.getPicBitmap(filePath);
				pictureView.setImageBitmap(bitmap);
			}
		}
		pictureView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0,
						MResource.getIdByName(getApplication(), "anim", "imcc_zoom_out"));
			}
		});
	}
	
}
