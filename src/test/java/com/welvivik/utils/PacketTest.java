/*
 * Tests the app's packet code in both directions. sendMessage queues a BusinessServer on the
 * shared ImccDataView.sendMap, and imccpack_send writes it as XML carrying the customer number,
 * the text and the user properties. sepBusinessMsg reads a server reply into the model's header
 * and message rows, and error or non-XML replies give no rows.
 */
package com.welvivik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.view.BusinessServer;
import com.view.Messagedata;
import com.welvivik.dataView.ImccDataView;
import com.welvivik.service.ClientServiceImpl;
import com.welvivik.service.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The packets the app writes and the replies it reads. */
@RunWith(RobolectricTestRunner.class)
public class PacketTest {

	@Test
	public void sendPacketCarriesCustomerTextAndProperties() {
		BusinessServer model = new BusinessServer(1);
		model.getUserinfo().setCustimnumber("C42");
		model.getUserinfo().setImUserNick("小王");
		model.getUserinfo().setImUserCityId("0571");
		new ClientServiceImpl().sendMessage(model, "你好 [/13]");
		BusinessServer queued = ImccDataView.sendMap.poll();
		// The queue is static, so it is emptied so that no other test finds this packet.
		ImccDataView.sendMap.clear();

		String xml = BusinessUtil.imccpack_send(queued);

		// The packet is passed as the failure message, so a failed check prints the whole XML.
		assertTrue(xml, xml.contains("<code>sendmessage2</code>"));
		assertTrue(xml, xml.contains("<cust-im-number>C42</cust-im-number>"));
		assertTrue(xml, xml.contains(">你好 [/13]</message>"));
		assertTrue(xml, xml.contains("key=\"imUserNick\" value=\"小王\""));
		assertTrue(xml, xml.contains("key=\"imUserCityId\" value=\"0571\""));
	}

	@Test
	public void cacheReplyWithTwoRequestsBecomesRows() {
		Constant.CURRENT_TIME = "";
		BusinessServer model = new BusinessServer(1);
		String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><imcc><response><code>0</code>"
				+ "<reason></reason><session-ticket>T9</session-ticket></response><requests>"
				+ "<request sequence=\"3\" command=\"sendmessage2\"><message message-type=\"1\""
				+ " msg-flag=\"0\" date-time=\"2026-12-12 10:00:00\">您好 &lt;b&gt;</message></request>"
				+ "<request sequence=\"4\" command=\"closesession\"></request></requests></imcc>";

		model = BusinessUtil.sepBusinessMsg(model, reply);

		List<Messagedata> rows = model.getMessagedataList();
		assertEquals(0, model.getHeader().getResult());
		assertEquals("T9", model.getHeader().getSessionticket());
		assertEquals(2, rows.size());
		// The escaped &lt;b&gt; from the reply comes back as the literal text <b>.
		assertEquals("您好 <b>", rows.get(0).getMessage());
		assertEquals("server", rows.get(0).getSender());
		assertEquals(3, rows.get(0).getCachesequence());
		// The closesession request, which has no message, still becomes a row with a fixed text
		// and keeps its own sequence, 4.
		assertEquals("系统已经退出..", rows.get(1).getMessage());
		assertEquals(4, rows.get(1).getCachesequence());

		// A reply with no requests has no new rows and still reads as a success.
		model = BusinessUtil.sepBusinessMsg(new BusinessServer(1), reply.substring(0, reply.indexOf("<requests>")) + "</imcc>");
		assertEquals(0, model.getHeader().getResult());
		assertEquals(null, model.getMessagedataList());
	}

	@Test
	public void errorAndNonXmlRepliesAreNotReadAsMessages() {
		BusinessServer model = new BusinessServer(1);
		model = BusinessUtil.sepBusinessMsg(model, "ERROR:Connection refused");
		assertEquals(1, model.getHeader().getResult());
		// The ERROR: prefix is stripped, and what follows becomes the reason.
		assertEquals("Connection refused", model.getHeader().getReason());

		model = new BusinessServer(1);
		model = BusinessUtil.sepBusinessMsg(model, "<html>502 Bad Gateway");
		assertEquals(null, model.getMessagedataList());
		assertEquals(0, BusinessUtil.getServerType("<html>502 Bad Gateway"));
	}
}
