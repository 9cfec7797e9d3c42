/*
 * Encodes Chinese UTF-8 text long enough to pass 76 encoded characters. It checks that the
 * BASE64Encoder output stays on one line and decodes back with java.util.Base64.
 */
package com.nornezo.encoder;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BASE64EncoderTest {

	@Test
	public void longChineseTextOnOneLineRoundTrips() {
		String text = "视频搜索关键词，足够长的中文文本用来越过七十六个字符的换行位置。";
		String encoded = new BASE64Encoder().encode(text.getBytes(StandardCharsets.UTF_8));
		// The basic java.util.Base64 decoder rejects line separators, so the round trip below also
		// depends on this.
		assertTrue(encoded.length() > 76);
		assertFalse(encoded.contains("\n") || encoded.contains("\r"));
		assertEquals(text, new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8));
	}
}
