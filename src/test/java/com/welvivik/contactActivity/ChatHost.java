package com.welvivik.contactActivity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.view.Messagedata;
import com.welvivik.dataView.ImccDataView;

import imcc.ImccServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's host here: starts the stand-in IM server, opens MainActivity, taps Chat and keeps the
 * chat running with the main looper going for -Dseconds (30 by default), printing each row as it
 * appears, then saves target/chat.png. Run it with: mvn test -Dtest=ChatHost -Dseconds=60
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatHost {

	@Test
	public void run() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Uploads land under target/imcc-files and stay there after the run.
		ImccServer server = new ImccServer(8765, new File("target/imcc-files")).start();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ViewGroup content = main.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
		Intent chatIntent = shadowOf(main).getNextStartedActivity();
		// Started here by hand, since Robolectric only records the started intent.
		WebChatActivity chat = Robolectric.buildActivity(WebChatActivity.class, chatIntent).setup().get();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		System.out.println("Chat open for " + chatIntent.getStringExtra("imcc-cust-im-number"));

		View screen = chat.getWindow().getDecorView();
		// Sized after setup, when the window is laid out.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// The -Dseconds system property, 30 when not given.
		long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 30);
		int printed = 0;
		while (System.currentTimeMillis() < end) {
			// Moves the looper clock on 100 ms, running the delayed tasks due in it.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			// A device draws a frame now and then, which is what moves the view animations on.
			screen.draw(new Canvas(picture));
			// printed counts the rows already shown, so each row prints once.
			for (; printed < ImccDataView.msgList.size(); printed++) {
				Messagedata row = ImccDataView.msgList.get(printed);
				System.out.println("[row] " + (row.getSender() == null ? "server" : row.getSender()) + ": " + row.getMessage());
			}
			Thread.sleep(100);
		}
		// A last frame, so the picture shows the final state.
		screen.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/chat.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved target/chat.png");
		server.stop();
	}
}
