/*
 * Reads RSAKeyValue XML through XMLObjectReader into an AssignKey and checks that RsaHelper builds
 * from it the modulus and exponent of the key pair held in stubserver.Store; a key without a
 * Modulus gives no key.
 */
package com.student.ischool.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.xml.stream.XMLObjectReader;
import com.student.ischool.framework.util.RsaHelper;
import com.student.ischool.model.login.AssignKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.interfaces.RSAPublicKey;

/** The server's RSA key XML read into the app's AssignKey, as every login, register and password task does. */
@RunWith(RobolectricTestRunner.class)
public class XmlObjectReaderTest {
	@Test
	public void serversKeyXmlGivesThePublicKey() throws Exception {
		// newKey returns an id, which is then used both to get the key's XML and to look up the
		// pair.
		String kid = stubserver.Store.newKey();
		AssignKey key = new AssignKey();
		new XMLObjectReader(stubserver.Store.publicKeyXml(kid)).readObject(key);
		RSAPublicKey server = (RSAPublicKey) stubserver.Store.KEYS.get(kid).getPublic();
		RSAPublicKey read = (RSAPublicKey) RsaHelper.decodePublicKeyFromDataStrut(key);
		assertEquals(server.getModulus(), read.getModulus());
		assertEquals(server.getPublicExponent(), read.getPublicExponent());
	}

	@Test
	public void keyXmlWithoutModulusGivesNoKey() {
		AssignKey key = new AssignKey();
		new XMLObjectReader("<RSAKeyValue><Exponent>AQAB</Exponent></RSAKeyValue>").readObject(key);
		assertEquals("AQAB", key.Exponent);
		assertNull(key.Modulus);
		// The Exponent is still read into its field, but with Modulus null RsaHelper returns null
		// rather than a key.
		assertNull(RsaHelper.decodePublicKeyFromDataStrut(key));
	}
}
