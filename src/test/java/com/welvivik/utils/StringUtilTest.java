package com.welvivik.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The markers that a picture row's message carries while it is uploaded, failed or received. */
public class StringUtilTest {

	@Test
	public void pictureRowMarkersGiveBackThePathAndName() {
		String uploading = StringUtil.contactString("/sd/imcc/image/a.jpg", "uploading_");
		assertEquals("uploading_/sd/imcc/image/a.jpg", uploading);
		assertEquals("/sd/imcc/image/a.jpg", StringUtil.subString(uploading, "uploading_"));
		// Only the marker is swapped, so the path survives the move from uploading to failed.
		String failed = StringUtil.replaceString(uploading, "uploading_", "sendfail_");
		assertEquals("/sd/imcc/image/a.jpg", StringUtil.subString(failed, "sendfail_"));
		// Given two markers, subString returns what lies between them.
		assertEquals("f1.jpg", StringUtil.subString("<weixin><img>f1.jpg</img></weixin>", "<weixin><img>", "</img></weixin>"));
	}
}
