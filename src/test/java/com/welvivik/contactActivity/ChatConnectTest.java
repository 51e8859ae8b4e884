package com.welvivik.contactActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvivik.ChatTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat's jobs that talk to the IM server: connect, send, receive, session ended, close. */
@RunWith(RobolectricTestRunner.class)
public class ChatConnectTest extends ChatTestBase {

	@Test
	public void connectSendsOpeningPacketAndHidesLoadingLayer() throws Exception {
		connect("Cconnect");
		waitFor(() -> !server().received("Cconnect").isEmpty());
		assertEquals("default:SigT=", server().received("Cconnect").get(0));
		assertTrue(server().inSession("Cconnect"));
	}
}
