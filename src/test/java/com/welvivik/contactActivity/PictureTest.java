/*
 * Robolectric tests of the chat screen's pictures, run against the server reached through connect
 * and server(). One test sends a camera photo and two gallery picks and checks each reaches the
 * server once. One drives UploadUtil into its failure paths. One receives an adviser's picture,
 * shows it and opens it full screen. The tests read and append to the shared static
 * ImccDataView.msgList, whose last entry is the newest row. Gallery and its static path play the
 * system gallery, and writeJpeg makes the solid-colour images all three tests use.
 */
package com.welvivik.contactActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.view.Messagedata;
import com.welvivik.ChatTestBase;
import com.welvivik.dataView.ImccDataView;
import com.welvivik.service.Constant;
import com.welvivik.utils.DimenUtils;
import com.welvivik.utils.HttpsUtils;
import com.welvivik.utils.UploadUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Pictures: send one from the camera or the gallery, receive one, view one full screen. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest extends ChatTestBase {

	/** The gallery's side: a content URI whose DATA column names a JPEG on the device. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set before each pick; every query, whatever its URI, projection or selection, gets a
		 * one-row cursor holding this path.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void pictureFromCameraOrGalleryIsUploadedAndSentToAdviser() throws Exception {
		WebChatActivity activity = connect("Cpicsend");
		// Taken as a baseline, so the later check asks for exactly one more upload whatever ran
		// before.
		int uploaded = uploaded();
		view(activity, "imcc_picPopUp").performClick();
		view(activity, "imcc_takePic").performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// EXTRA_OUTPUT names the file the app expects the camera to fill, so the test writes the
		// photo there itself before handing back the result.
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writeJpeg(photo, Color.BLUE, 64, 48);
		// The result carries no data, so the app has to find the photo through the path it chose.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Right after the result, the newest row holds the path behind the uploading_ marker,
		// before the server has answered.
		assertEquals("uploading_" + photo.getAbsolutePath(), lastRow().getMessage());
		// The list lays the new row out before the upload's reply is handled.
		ListView list = view(activity, "imcc_listview");
		layout(list);
		View row = lastRowView(activity);
		// While it uploads, the row's content is drawn at alpha 0.6 with its progress bar shown.
		assertEquals(0.6f, content(row).getAlpha(), 0.01);
		assertEquals(View.VISIBLE, row.findViewById(id(activity, "imcc_load_progressBar")).getVisibility());
		// An idle refresh draws the row again while it uploads; it is uploaded once.
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		layout(list);
		// Taken together, the two checks show that redrawing an uploading row did not start a
		// second upload: the server holds one picture packet and uploaded() rose by one.
		waitFor(() -> sentPictures("Cpicsend") == 1);
		assertEquals(uploaded + 1, uploaded());
		// Once the upload is answered, the marker is gone from the message, the content is opaque
		// again and the progress bar is hidden.
		waitFor(() -> content(lastRowView(activity)).getAlpha() == 1f);
		assertEquals(photo.getAbsolutePath(), lastRow().getMessage());
		assertEquals(View.GONE, lastRowView(activity).findViewById(id(activity, "imcc_load_progressBar")).getVisibility());

		// Two pictures from the gallery, the second chosen before the first is sent.
		Robolectric.setupContentProvider(Gallery.class, "media");
		// Both picks happen without waiting, so the second starts while the first row still
		// carries its uploading_ marker.
		for (String name : new String[] { "DCIM/chosen.jpg", "DCIM/also.jpg" }) {
			File chosen = new File(Environment.getExternalStorageDirectory(), name);
			writeJpeg(chosen, Color.RED, 64, 48);
			Gallery.path = chosen.getAbsolutePath();
			view(activity, "imcc_picPopUp").performClick();
			view(activity, "imcc_choosePic").performClick();
			ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
			shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
					new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
			assertEquals("uploading_" + chosen.getAbsolutePath(), lastRow().getMessage());
		}
		waitFor(() -> sentPictures("Cpicsend") == 3);
	}

	@Test
	public void uploadReplyOfSizeZeroOrNoReplyMarksTheRowFailed() throws Exception {
		WebChatActivity activity = connect("Cpicfail");
		File photo = new File(Environment.getExternalStorageDirectory(), "imcc/image/fail.jpg");
		// Wider than 250 dp and taller than wide.
		writeJpeg(photo, Color.GREEN, 300, 400);
		new File(Environment.getExternalStorageDirectory(), "imcc_scaleImage").mkdirs();
		Messagedata row = new Messagedata();
		row.setMessage("uploading_" + photo.getAbsolutePath());
		ImccDataView.msgList.add(row);
		// The row names the real photo, but the file uploaded is this empty one.
		File empty = new File(photo.getParent(), "empty.jpg");
		empty.createNewFile();
		// The server keeps the empty upload and answers its size, 0.
		UploadUtil.uploadFile(empty, HttpRequest.HttpMethod.POST, Constant.UPLOAD_URL, row, 1, activity.mHandler);
		idle();
		assertEquals("sendfail_" + photo.getAbsolutePath(), row.getMessage());
		activity.updateUI();
		idle();
		View shown = lastRowView(activity);
		assertEquals(0.6f, content(shown).getAlpha(), 0.01);
		ImageView fail = shown.findViewById(id(activity, "imcc_send_fail"));
		assertEquals(id(activity, "imcc_send_fail", "drawable"), shadowOf(fail.getDrawable()).getCreatedFromResId());
		Drawable picture = content(shown).getCompoundDrawables()[0];
		// The 300 by 400 picture is shown 240 dp wide with its 3:4 shape kept. Because the height
		// multiplies before dividing, at one pixel per dp it is 240 * 4 / 3 = 320.
		assertEquals(DimenUtils.dp2px(activity, 240), picture.getBounds().width());
		assertEquals(DimenUtils.dp2px(activity, 240) * 4 / 3, picture.getBounds().height());

		// The row, reused for a text, no longer shows the failure.
		Messagedata text = new Messagedata();
		text.setMessage("好");
		ImccDataView.msgList.add(text);
		ListView list = view(activity, "imcc_listview");
		// Passing the failed row's view as convertView makes the adapter reuse it; for a text, the
		// icon must turn back to imcc_row_mark.
		View reused = list.getAdapter().getView(ImccDataView.msgList.size() - 1, shown, list);
		assertEquals(id(activity, "imcc_row_mark", "drawable"),
				shadowOf(((ImageView) reused.findViewById(id(activity, "imcc_send_fail"))).getDrawable()).getCreatedFromResId());

		// An upload that gets no reply (here the server answers 404) marks the row failed too.
		Messagedata refused = new Messagedata();
		refused.setMessage("uploading_" + photo.getAbsolutePath());
		// This row is never added to msgList, so only the object handed to uploadFile is checked.
		UploadUtil.uploadFile(photo, HttpRequest.HttpMethod.POST, Constant.DOWNLOAD_URL + "/none.jpg", refused, 1, activity.mHandler);
		idle();
		assertEquals("sendfail_" + photo.getAbsolutePath(), refused.getMessage());
	}

	@Test
	public void adviserPictureIsDownloadedShownAndOpensFullScreen() throws Exception {
		// The test uploads the adviser's picture itself with HttpsUtils, not through the app, to
		// get a name the server knows.
		File picture = File.createTempFile("adviser", ".jpg");
		writeJpeg(picture, Color.MAGENTA, 64, 48);
		String reply = HttpsUtils.send(Constant.UPLOAD_URL, picture, picture.getName());
		// 5 is the length of <url>. For a reply <upload><url>f9_2.jpg</url><size>n</size></upload>
		// this gives f9_2.jpg.
		String name = reply.substring(reply.indexOf("<url>") + 5, reply.indexOf("</url>"));
		server().send("Cpicrecv", "<weixin><img>" + name + "</img></weixin>");
		WebChatActivity activity = connect("Cpicrecv");
		// The row counts as received once its message is the path of a file that exists on the
		// device.
		waitFor(() -> !ImccDataView.msgList.isEmpty() && new File(lastRow().getMessage()).isFile());
		activity.updateUI();
		idle();
		TextView shown = content(lastRowView(activity));
		Drawable image = shown.getCompoundDrawables()[0];
		assertMagenta(((BitmapDrawable) image).getBitmap());

		shown.performClick();
		Intent full = shadowOf(activity).getNextStartedActivity();
		assertEquals(lastRow().getMessage(), full.getStringExtra("filePath"));
		ShowPicActivity pictureScreen = Robolectric.buildActivity(ShowPicActivity.class, full).setup().get();
		ImageView detail = pictureScreen.findViewById(id(pictureScreen, "imcc_picture_detail"));
		assertMagenta(((BitmapDrawable) detail.getDrawable()).getBitmap());
		detail.performClick();
		assertTrue(pictureScreen.isFinishing());

		server().send("Cpicrecv", "<weixin><img>missing.jpg</img></weixin>");
		waitFor(() -> lastRow().getMessage().contains("missing.jpg"));
		activity.updateUI();
		// The null check comes first because the drawable may not be set yet while waitFor polls.
		// The row ends up showing the imcc_agx drawable in place of a picture.
		waitFor(() -> content(lastRowView(activity)).getCompoundDrawables()[0] != null
				&& shadowOf(content(lastRowView(activity)).getCompoundDrawables()[0]).getCreatedFromResId()
						== id(activity, "imcc_agx", "drawable"));
	}

	private static void writeJpeg(File file, int color, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
	}

	/** The adviser's picture, as JPEG gives it back. */
	private static void assertMagenta(Bitmap bitmap) {
		int pixel = bitmap.getPixel(5, 5);
		assertEquals(64, bitmap.getWidth());
		// Magenta is full red and blue with no green; the margins absorb JPEG's rounding of the
		// solid colour.
		assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) > 240);
	}

	private static int sentPictures(String cust) throws Exception {
		int n = 0;
		for (String text : server().received(cust)) {
			// A text counts only when the whole of it is one img packet named f, digits, an
			// underscore, digits and .jpg. So <weixin><img>f17_3.jpg</img></weixin> counts, while
			// a plain text or an img named a.jpg does not.
			n += text.matches("<weixin><img>f\\d+_\\d+\\.jpg</img></weixin>") ? 1 : 0;
		}
		return n;
	}

	private static void layout(ListView list) {
		// Measuring at exactly the current size and laying out at the current bounds makes the
		// ListView build or rebind its child rows without resizing.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	private static Messagedata lastRow() {
		return ImccDataView.msgList.get(ImccDataView.msgList.size() - 1);
	}

	private static View lastRowView(WebChatActivity activity) {
		ListView list = view(activity, "imcc_listview");
		// getChildAt takes a position counted from the first visible row, so this is the newest
		// row only while the list shows its end.
		return list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition());
	}

	private static TextView content(View row) {
		return row.findViewById(id(row.getContext(), "imcc_tv_chatcontent"));
	}

	private static int id(android.content.Context context, String name) {
		return id(context, name, "id");
	}

	private static int id(android.content.Context context, String name, String type) {
		// The type goes before the name in MResource.getIdByName, the reverse of this helper's
		// order.
		return MResource.getIdByName(context, type, name);
	}
}
