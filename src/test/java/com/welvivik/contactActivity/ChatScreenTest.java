package com.welvivik.contactActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvivik.ChatTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat screen as the host app opens it, and its own panels. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest extends ChatTestBase {

	@Test
	public void chatButtonOpensChatScreenWithItsViews() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ViewGroup content = main.findViewById(android.R.id.content);
		Button chatButton = (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		chatButton.performClick();

		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(WebChatActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("YOUR_CUST_IM_NUMBER", started.getStringExtra("imcc-cust-im-number"));
		assertEquals("YOUR_HOST_IM_NUMBER", started.getStringExtra("imcc-host-im-number"));

		WebChatActivity activity = openChat(started);
		for (String id : new String[] { "imcc_listview", "imcc_et_sendmessage", "imcc_btn_send",
				"imcc_btn_closeChat", "imcc_imagebtn_speech", "imcc_picPopUp", "imcc_emotionPopUp" }) {
			assertTrue(id, view(activity, id).isShown());
		}
		assertEquals(5, ((ViewPager) view(activity, "imcc_face_pager")).getAdapter().getCount());
		assertEquals(View.GONE, view(activity, "imcc_emotionlayer").getVisibility());
	}
}
