/*
 * Builds a small WML document with kxml2's WbxmlSerializer, passes the bytes through
 * WmlcInputStream and checks that KXmlParser reads back the same elements, attributes and text. It
 * also tests the static ampersand escaper and that a source failing partway makes the constructor
 * throw.
 */
package com.student.ischool.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kxml2.io.KXmlParser;
import org.kxml2.wap.WbxmlSerializer;
import org.kxml2.wap.wml.Wml;
import org.kxml2.wap.wml.WmlcInputStream;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.IOException;

/** Compiled WML (WBXML, as kxml2's own serializer writes it) read back as WML text that an XML parser accepts. */
@RunWith(RobolectricTestRunner.class)
public class WmlcInputStreamTest {
	private static byte[] wmlc() throws Exception {
		WbxmlSerializer s = Wml.createSerializer();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		s.setOutput(out, null);
		s.startDocument(null, null);
		s.startTag(null, "wml");
		s.startTag(null, "card");
		s.attribute(null, "id", "c1");
		// An & in an attribute checks that the WML text carries it escaped, so that the parser
		// turns it back into A&B.
		s.attribute(null, "title", "A&B");
		s.startTag(null, "p");
		s.text("Hello");
		s.endTag(null, "p");
		s.endTag(null, "card");
		s.endTag(null, "wml");
		s.endDocument();
		return out.toByteArray();
	}

	@Test
	public void wmlcBecomesWellFormedWml() throws Exception {
		WmlcInputStream in = new WmlcInputStream(new ByteArrayInputStream(wmlc()));
		KXmlParser xml = new KXmlParser();
		xml.setInput(new InputStreamReader(in));
		assertEquals(XmlPullParser.START_TAG, xml.nextTag());
		assertEquals("wml", xml.getName());
		assertEquals(XmlPullParser.START_TAG, xml.nextTag());
		assertEquals("card", xml.getName());
		assertEquals("c1", xml.getAttributeValue(null, "id"));
		assertEquals("A&B", xml.getAttributeValue(null, "title"));
		assertEquals(XmlPullParser.START_TAG, xml.nextTag());
		assertEquals("p", xml.getName());
		// nextText returns the text of p, and trim drops any whitespace added by the conversion.
		assertEquals("Hello", xml.nextText().trim());
		in.close();
	}

	@Test
	public void ampersandsOutsideEntitiesAreEscaped() {
		// A bare & becomes &amp;, while &amp; and &lt; are already entities and stay as they are.
		assertEquals("a&amp;b&amp;c&lt;", WmlcInputStream.encodeAmpCode("a&b&amp;c&lt;"));
		// A numeric reference such as &#38; is not kept as an entity, so its & is escaped too.
		assertEquals("&amp;#38;", WmlcInputStream.encodeAmpCode("&#38;"));
		// A null input gives an empty string rather than null.
		assertEquals("", WmlcInputStream.encodeAmpCode(null));
	}

	@Test
	public void brokenSourceGivesNoStream() throws Exception {
		final byte[] whole = wmlc();
		java.io.InputStream broken = new java.io.InputStream() {
			int pos;

			@Override
			public int read() throws IOException {
				// Fails after half of the bytes; the error must come out of the WmlcInputStream
				// constructor itself, so the whole source is read there.
				if (pos == whole.length / 2) throw new IOException("connection reset");
				return whole[pos++] & 0xff;
			}
		};
		try {
			new WmlcInputStream(broken);
			fail("a broken source was read");
		} catch (IOException | org.xmlpull.v1.XmlPullParserException expected) {
			// the source's failure ends the read; no partial text comes out
		}
	}
}
