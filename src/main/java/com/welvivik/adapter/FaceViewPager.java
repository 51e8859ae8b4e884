/*
 * A plain View subclass that only forwards its Context constructor.
 */
package com.welvivik.adapter;

import android.content.Context;
import android.view.View;

public class FaceViewPager extends View  {
	
	public FaceViewPager(Context context) {
		super(context);
	}
}
