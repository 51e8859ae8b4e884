/*
 * Exercises the chat screen's own views, mostly without waiting on the server. It covers opening
 * from MainActivity's Chat button, the face pager and its delete key, voice clips recorded by
 * holding a button, and history paging. It also covers the network error bar and the picture and
 * face layers. Each test opens the screen through ChatTestBase.openChat and finds views by
 * resource name. Each test checks visibility, input text or rows of the shared
 * ImccDataView.msgList. Saved history is read back through RecordService after closeChat.
 */
package com.welvivik.contactActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.view.Messagedata;
import com.welvivik.adapter.FaceView;
import com.welvivik.dataView.ImccDataView;
import com.welvivik.service.RecordService;

import com.welvivik.ChatTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The chat screen as the host app opens it, and its own panels. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest extends ChatTestBase {

	@Test
	public void chatButtonOpensChatScreenWithItsViews() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ViewGroup content = main.findViewById(android.R.id.content);
		// The Chat button is the first child of the first child of MainActivity's content view.
		Button chatButton = (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		chatButton.performClick();

		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(WebChatActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("YOUR_CUST_IM_NUMBER", started.getStringExtra("imcc-cust-im-number"));
		assertEquals("YOUR_HOST_IM_NUMBER", started.getStringExtra("imcc-host-im-number"));

		WebChatActivity activity = openChat(started);
		// isShown is true only when the view and every ancestor are visible, so this also checks
		// the enclosing layouts.
		for (String id : new String[] { "imcc_listview", "imcc_et_sendmessage", "imcc_btn_send",
				"imcc_btn_closeChat", "imcc_imagebtn_speech", "imcc_picPopUp", "imcc_emotionPopUp" }) {
			assertTrue(id, view(activity, id).isShown());
		}
		// Five face pages are built, and the face layer starts hidden until its button is tapped.
		assertEquals(5, ((ViewPager) view(activity, "imcc_face_pager")).getAdapter().getCount());
		assertEquals(View.GONE, view(activity, "imcc_emotionlayer").getVisibility());
	}

	@Test
	public void faceTapInsertsCodeOfShownPageAndDeleteKeyRemovesWholeCode() throws Exception {
		WebChatActivity activity = openChat("Cfaces");
		view(activity, "imcc_emotionPopUp").performClick();
		assertEquals(View.VISIBLE, view(activity, "imcc_emotionlayer").getVisibility());
		ViewPager pager = view(activity, "imcc_face_pager");
		// ViewPager lays page 1 one pager width from the left, so the loop picks the child whose
		// left edge is there.
		pager.setCurrentItem(1);
		idle();
		GridView page = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getWidth()) {
				page = (GridView) pager.getChildAt(i);
			}
		}
		// Each page holds FaceView.NUM faces plus the delete key as its last item, at position
		// FaceView.NUM.
		assertEquals(FaceView.NUM + 1, page.getAdapter().getCount());
		EditText input = view(activity, "imcc_et_sendmessage");
		input.setText("ab");
		input.setSelection(2);
		// The face code is inserted at the cursor, after "ab".
		tap(page, 0);
		// The first face of the second page, drawn as an image.
		assertEquals("ab[/10]", input.getText().toString());
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);

		input.setSelection(input.length());
		// With the cursor right after a face code, delete removes the whole code, leaving "ab".
		tap(page, FaceView.NUM);
		assertEquals("ab", input.getText().toString());
		// After plain text, delete removes one character: the cursor at 2 in "ab" leaves "a".
		input.setSelection(2);
		tap(page, FaceView.NUM);
		assertEquals("a", input.getText().toString());

		// The cursor after a face in mid-text, then after a "]" with no "[" before it.
		input.setText("a[/1]b");
		// Cursor 5 is just past the "]" at index 4, so the code from "[" at index 1 goes, leaving
		// "ab".
		input.setSelection(5);
		tap(page, FaceView.NUM);
		assertEquals("ab", input.getText().toString());
		input.setText("x]");
		// No "[" precedes the "]", so only that one character is removed.
		input.setSelection(2);
		tap(page, FaceView.NUM);
		assertEquals("x", input.getText().toString());
	}

	@Test
	public void voiceClipUnderASecondWarnsAndLongerOneIsListedAndKept() throws Exception {
		WebChatActivity activity = openChat("Cvoice");
		View speech = view(activity, "imcc_imagebtn_speech");
		Button record = view(activity, "imcc_btn_rcd");
		// The first tap switches to voice mode, showing the keyboard icon and the record button
		// and hiding the text input.
		speech.performClick();
		assertEquals(MResource.getIdByName(activity, "drawable", "imcc_keyboard"),
				shadowOf(speech.getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, record.getVisibility());
		assertEquals(View.INVISIBLE, view(activity, "imcc_et_sendmessage").getVisibility());
		int rows = ImccDataView.msgList.size();

		// A hold under a second restores the label, adds no row and shows the short-time toast.
		hold(record, 200);
		assertEquals("按住录音", record.getText().toString());
		assertEquals(rows, ImccDataView.msgList.size());
		assertEquals("时间太短   录音失败", toastText());

		// Each clip over a second gets a new .amr path in recordPath and its own user row, in
		// order.
		hold(record, 1500);
		String first = WebChatActivity.recordPath;
		hold(record, 2000);
		String second = WebChatActivity.recordPath;
		assertTrue(second, second.endsWith(".amr") && !second.equals(first));
		int last = ImccDataView.msgList.size() - 1;
		assertEquals(first, ImccDataView.msgList.get(last - 1).getMessage());
		Messagedata clip = ImccDataView.msgList.get(last);
		assertEquals(second, clip.getMessage());
		assertEquals("user", clip.getSender());
		closeChat();
		// After closing, both clips must be the last two rows of the saved history.
		List<Messagedata> saved = new RecordService(context(), "Cvoice").loadRecord();
		assertEquals(first, saved.get(saved.size() - 2).getMessage());
		assertEquals(second, saved.get(saved.size() - 1).getMessage());

		// A reopened screen starts in text mode; two taps go to voice mode and back, restoring the
		// speech icon, the input and the hidden record button.
		activity = openChat("Cvoice");
		speech = view(activity, "imcc_imagebtn_speech");
		speech.performClick();
		speech.performClick();
		assertEquals(MResource.getIdByName(activity, "drawable", "imcc_speech"),
				shadowOf(speech.getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, view(activity, "imcc_et_sendmessage").getVisibility());
		assertEquals(View.INVISIBLE, view(activity, "imcc_btn_rcd").getVisibility());
	}

	/** Holds the button down for the given time, with the recording dialog's level image showing. */
	private static void hold(View button, long millis) throws Exception {
		// Touch down starts recording; the loop keeps the main looper running in real time so the
		// hold is measured.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
		// While the button is held, the recording dialog must be showing with a level image, and
		// it must be gone after touch up.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ImageButton level = dialog.findViewById(MResource.getIdByName(button.getContext(), "id", "imcc_talk_log"));
		assertTrue(level.getDrawable() != null);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		assertFalse(dialog.isShowing());
	}

	private static String toastText() {
		ViewGroup toast = (ViewGroup) ShadowToast.getLatestToast().getView();
		// The toast's text sits in the second child of its view.
		return ((TextView) toast.getChildAt(1)).getText().toString();
	}

	@Test
	public void historyKeepsSessionRowsAndPagesOlderOnesAtTheTop() throws Exception {
		RecordService records = new RecordService(context(), "Chist");
		List<Messagedata> older = new ArrayList<Messagedata>();
		// Builds 45 saved rows, 旧1 oldest, alternating server and user.
		for (int i = 1; i <= 45; i++) {
			Messagedata row = new Messagedata();
			row.setMessage("旧" + i);
			row.setSender(i % 2 == 0 ? "user" : "server");
			older.add(row);
		}
		records.loadRecord();
		records.insertRecordBatch(older);

		WebChatActivity activity = openChat("Chist");
		// The screen opens with the newest 20 rows, 旧26 to 旧45.
		assertEquals(20, ImccDataView.msgList.size());
		assertEquals("旧26", ImccDataView.msgList.get(0).getMessage());
		ListView list = view(activity, "imcc_listview");
		// Each scroll to the top loads up to 20 older rows: 40 starting at 旧6, then the last 5
		// down to 旧1, and a further scroll adds nothing.
		scrollToTop(list);
		assertEquals(40, ImccDataView.msgList.size());
		assertEquals("旧6", ImccDataView.msgList.get(0).getMessage());
		scrollToTop(list);
		assertEquals(45, ImccDataView.msgList.size());
		assertEquals("旧1", ImccDataView.msgList.get(0).getMessage());
		scrollToTop(list);
		assertEquals(45, ImccDataView.msgList.size());

		// A row added in this session is saved on close. Reopening shows the newest 20: 旧27 to 旧45
		// (19 rows), plus that row at index 19.
		Messagedata added = new Messagedata();
		added.setMessage("本次会话");
		added.setSender("user");
		ImccDataView.msgList.add(added);
		closeChat();
		openChat("Chist");
		assertEquals(20, ImccDataView.msgList.size());
		assertEquals("旧27", ImccDataView.msgList.get(0).getMessage());
		assertEquals("本次会话", ImccDataView.msgList.get(19).getMessage());
	}

	private static void scrollToTop(ListView list) throws Exception {
		// Jumps to the bottom first so the smooth scroll to position 0 is a real move. Forty 50 ms
		// idles give it 2 s of looper time.
		list.setSelection(list.getCount() - 1);
		idle();
		list.smoothScrollToPosition(0);
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	@Test
	public void noNetworkShowsErrorBarAndRefusesSending() throws Exception {
		WebChatActivity activity = openChat("Cnet");
		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Clearing the active network and sending the connectivity broadcast shows the error bar,
		// and a send then adds no row.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(View.VISIBLE, view(activity, "imcc_networkerr_layout").getVisibility());
		int rows = ImccDataView.msgList.size();
		sendText(activity, "离线");
		assertEquals(rows, ImccDataView.msgList.size());

		// Restoring the saved network info and broadcasting again hides the bar.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(View.GONE, view(activity, "imcc_networkerr_layout").getVisibility());
	}

	@Test
	public void pictureAndEmotionButtonsToggleTheirLayersAndCloseTheOthers() throws Exception {
		WebChatActivity activity = openChat("Cpanels");
		View picLayer = view(activity, "imcc_piclayer");
		View faceLayer = view(activity, "imcc_emotionlayer");
		// Starts in voice mode; opening the picture layer must bring back the text input and hide
		// the record button.
		view(activity, "imcc_imagebtn_speech").performClick();
		view(activity, "imcc_picPopUp").performClick();
		assertEquals(View.VISIBLE, picLayer.getVisibility());
		assertEquals(View.INVISIBLE, view(activity, "imcc_btn_rcd").getVisibility());
		assertEquals(View.VISIBLE, view(activity, "imcc_et_sendmessage").getVisibility());
		// Opening either layer hides the other, and a second tap on the picture button closes its
		// own layer.
		view(activity, "imcc_emotionPopUp").performClick();
		assertEquals(View.VISIBLE, faceLayer.getVisibility());
		assertEquals(View.GONE, picLayer.getVisibility());
		view(activity, "imcc_picPopUp").performClick();
		assertEquals(View.GONE, faceLayer.getVisibility());
		view(activity, "imcc_picPopUp").performClick();
		assertEquals(View.GONE, picLayer.getVisibility());
	}

	private static void tap(GridView grid, int position) {
		// Clicks the item as the grid would, passing a fresh view for that position and the
		// position as its id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}
}
