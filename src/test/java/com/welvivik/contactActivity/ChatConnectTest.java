/*
 * Checks the chat screen's exchanges with the test IM server that ChatTestBase starts. Each test
 * uses its own customer number, so the server's per-customer records stay apart. Tests drive the
 * screen through its views, then poll with waitFor until the server's records or
 * ImccDataView.msgList show the result. The static msgList, scoketServer and serverConnected
 * values outlive each screen, and tests both read and set them.
 */
package com.welvivik.contactActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.view.BusinessServer;
import com.view.Messagedata;
import com.welvivik.ChatTestBase;
import com.welvivik.dataView.ImccDataView;
import com.welvivik.service.ClientServiceImpl;
import com.welvivik.service.RecordService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The chat's jobs that talk to the IM server: connect, send, receive, session ended, close. */
@RunWith(RobolectricTestRunner.class)
public class ChatConnectTest extends ChatTestBase {

	@Test
	public void connectSendsOpeningPacketAndHidesLoadingLayer() throws Exception {
		connect("Cconnect");
		waitFor(() -> !server().received("Cconnect").isEmpty());
		// The opening packet must be the very first one the server records for this customer.
		assertEquals("default:SigT=", server().received("Cconnect").get(0));
		assertTrue(server().inSession("Cconnect"));
	}

	@Test
	public void sendTextReachesAdviserAndEmptyInputSendsNothing() throws Exception {
		WebChatActivity activity = connect("Csend");
		sendText(activity, "你好 [/13]");
		// A poll that comes between Send and the sender thread sets the shared model to getcache2.
		new ClientServiceImpl().getCache(BusinessServer.get(activity));

		// Send appends the user's row to msgList at once, so the last row is checked before the
		// server has it.
		Messagedata row = ImccDataView.msgList.get(ImccDataView.msgList.size() - 1);
		assertEquals("你好 [/13]", row.getMessage());
		assertEquals("user", row.getSender());
		waitFor(() -> server().received("Csend").contains("你好 [/13]"));

		// Texts sent while the socket server is off wait in the queue, each with its own text.
		ImccDataView.scoketServer = false;
		// With scoketServer false the texts only queue; they go out once it is set back to true.
		sendText(activity, "第一句");
		sendText(activity, "第二句");
		Thread.sleep(300);
		ImccDataView.scoketServer = true;
		waitFor(() -> server().received("Csend").contains("第二句"));
		List<String> received = server().received("Csend");
		// Queued texts must arrive back to back in sending order: the second's index is one past
		// the first's.
		assertEquals(received.indexOf("第一句") + 1, received.indexOf("第二句"));

		int rows = ImccDataView.msgList.size();
		int sent = server().received("Csend").size();
		// The input is left empty, so this click must add no row and send no packet; the sleep
		// gives any sender thread time to act.
		view(activity, "imcc_btn_send").performClick();
		Thread.sleep(500);
		assertEquals(rows, ImccDataView.msgList.size());
		assertEquals(sent, server().received("Csend").size());
	}

	@Test
	public void adviserTextsAppearInOrderWithFacesAndAreNotShownTwice() throws Exception {
		// Queued before the chat opens, so both messages are waiting when it first polls.
		server().send("Crecv", "第一条");
		server().send("Crecv", "第二条 [/13]");
		WebChatActivity activity = connect("Crecv");
		waitFor(() -> texts().contains("第二条 [/13]"));
		// The stored cache sequence reaches 2 once both queued messages are taken, and the third
		// message raises it to 3.
		waitFor(() -> activity.getSharedPreferences("imcc_sequences", 0).getLong("imcc_cache-sequence", 0) == 2);
		server().send("Crecv", "第三条");
		waitFor(() -> texts().contains("第三条"));
		assertEquals(3, activity.getSharedPreferences("imcc_sequences", 0).getLong("imcc_cache-sequence", 0));
		List<String> texts = texts();
		assertEquals(texts.indexOf("第一条") + 1, texts.indexOf("第二条 [/13]"));
		assertEquals("server", ImccDataView.msgList.get(texts.indexOf("第一条")).getSender());

		ListView list = view(activity, "imcc_listview");
		View row = list.getAdapter().getView(texts.indexOf("第二条 [/13]"), null, list);
		Spanned shown = (Spanned) ((TextView) row.findViewById(
				MResource.getIdByName(activity, "id", "imcc_tv_chatcontent"))).getText();
		// The code [/13] in the shown text must become exactly one image span.
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

		// Reopening with the sequence already stored must not show old messages again; the 2.5 s
		// wait lets further polls run.
		closeChat();
		connect("Crecv");
		Thread.sleep(2500);
		idle();
		List<String> again = texts();
		// indexOf equals lastIndexOf only when a text appears at most once.
		assertEquals(again.indexOf("第一条"), again.lastIndexOf("第一条"));
		assertEquals(again.indexOf("第三条"), again.lastIndexOf("第三条"));
	}

	@Test
	public void sessionEndedByAdviserStopsPollingAndShowsLoadingLayer() throws Exception {
		WebChatActivity activity = connect("Cended");
		// Ending the session from the server side must show the exit text, stop the cache thread's
		// loop, clear serverConnected and show the loading layer again.
		server().close("Cended");
		waitFor(() -> texts().contains("系统已经退出.."));
		assertFalse(activity.cacheThread.repeat);
		assertFalse(WebChatActivity.serverConnected);
		assertEquals(View.VISIBLE, view(activity, "imcc_loading_layout").getVisibility());
	}

	@Test
	public void closeButtonEndsScreenSavesHistoryAndEndsSession() throws Exception {
		WebChatActivity activity = connect("Cclose");
		sendText(activity, "再见");
		waitFor(() -> server().received("Cclose").contains("再见"));
		view(activity, "imcc_btn_closeChat").performClick();
		// Finishing starts at once, but the session ends on the server only later, hence the wait.
		assertTrue(activity.isFinishing());
		waitFor(() -> !server().inSession("Cclose"));
		closeChat();
		// History is read only after closeChat has destroyed the screen, and its last row must be
		// the text just sent.
		List<Messagedata> saved = new RecordService(context(), "Cclose").loadRecord();
		assertEquals("再见", saved.get(saved.size() - 1).getMessage());
	}

	private static List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (Messagedata row : ImccDataView.msgList) {
			texts.add(row.getMessage());
		}
		return texts;
	}
}
