/*
 * Stand-in for the GifView jar, which no registry here serves: a view that shows the image it is
 * given. It draws the image still; the jar's frame-by-frame GIF playback is not rebuilt.
 */
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
		setImageResource(resId);
	}
}
