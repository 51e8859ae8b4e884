package com.welvivik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.welvivik.contactActivity.MResource;
import com.welvivik.contactActivity.WebChatActivity;

import imcc.ImccServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * What the chat tests share: the stand-in IM server on the port imccConfig.xml names, the device's
 * part (mounted storage, the connectivity broadcast) and a wait that runs the main looper.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ChatTestBase {

	/**
	 * Static so one server serves every test in the run; started on first use.
	 */
	private static ImccServer server;
	private static File uploads;
	protected ActivityController<WebChatActivity> chat;

	protected static ImccServer server() throws IOException {
		if (server == null) {
			// A new directory each run, so uploaded() counts only this run's files.
			uploads = new File(System.getProperty("java.io.tmpdir"), "imcc-test-" + System.nanoTime());
			// 8765 must match the port imccConfig.xml names.
			server = new ImccServer(8765, uploads).start();
		}
		return server;
	}

	/** How many uploads the server has kept. */
	protected static int uploaded() {
		// list() returns null until the directory exists, counted as 0.
		String[] files = uploads.list();
		return files == null ? 0 : files.length;
	}

	@Before
	public void mountStorage() {
		// Constant reads the storage state once, when it loads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void closeChat() throws InterruptedException {
		if (chat != null) {
			// Runs the lifecycle down in order, as a device would.
			chat.pause().stop().destroy();
			chat = null;
			// Polls still under way post to the closed chat's handler; they end here, not in the next test.
			for (int i = 0; i < 10; i++) {
				// Ten rounds of 50 ms give the threads about half a second.
				Thread.sleep(50);
				idle();
			}
		}
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens the chat as MainActivity's intent does, for the given customer, and reports a network. */
	protected WebChatActivity openChat(Intent intent) throws IOException {
		server();
		chat = Robolectric.buildActivity(WebChatActivity.class, intent).setup();
		// Sent after setup, so the chat's receiver is registered to get it.
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the receiver and whatever setup posted.
		idle();
		return chat.get();
	}

	protected WebChatActivity openChat(String cust) throws IOException {
		return openChat(new Intent(context(), WebChatActivity.class)
				.putExtra("imcc-cust-im-number", cust)
				.putExtra("imcc-host-im-number", "H1"));
	}

	/** Opens the chat and waits until MSG_INIT has hidden the loading layer. */
	protected WebChatActivity connect(String cust) throws Exception {
		final WebChatActivity activity = openChat(cust);
		waitFor(() -> view(activity, "imcc_loading_layout").getVisibility() == View.GONE);
		return activity;
	}

	/** Types the text into the input and taps Send. */
	protected static void sendText(WebChatActivity activity, String text) {
		((EditText) view(activity, "imcc_et_sendmessage")).setText(text);
		view(activity, "imcc_btn_send").performClick();
	}

	protected static void idle() {
		// Runs only tasks due at the looper's current time; delayed ones wait.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				// fail throws, which ends the loop.
				fail("timed out");
			}
			// The sleep lets background threads progress; idle then runs what they posted.
			Thread.sleep(50);
			idle();
		}
	}

	@SuppressWarnings("unchecked")
	protected static <T extends View> T view(WebChatActivity activity, String id) {
		// The cast is unchecked; a wrong T fails at the caller's assignment.
		return (T) activity.findViewById(MResource.getIdByName(activity, "id", id));
	}
}
