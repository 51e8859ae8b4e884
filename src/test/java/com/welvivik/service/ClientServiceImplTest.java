package com.welvivik.service;

import static org.junit.Assert.assertEquals;

import com.view.BusinessServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The key check at start-up: no key is configured, so every key is refused. */
@RunWith(RobolectricTestRunner.class)
public class ClientServiceImplTest {

	@Test
	public void startUpWithAnyKeyIsRefused() {
		BusinessServer model = new ClientServiceImpl().initimcc("any-key", new BusinessServer(1));
		// State 9 is what initimcc sets on a refused key; the header carries result 1 and the
		// reason.
		assertEquals(9, model.getState());
		assertEquals(1, model.getHeader().getResult());
		assertEquals("没有权限", model.getHeader().getReason());
	}
}
