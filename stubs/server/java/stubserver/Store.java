// Part of the backend stand-in (see Backend.java): what the servers keep. Users, tokens, RSA key pairs by Kid,
// SMS codes sent, and the lists the app browses, loaded from stubs/server/data.json.
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public class Store {
	public static class User {
		public String id, nationCode, mobile, password, nickname, headImgUrl = "", cityName = "", introduction = "";
		public String email;
		public int cityCode;
		public final Map<String, Object> extra = new LinkedHashMap<>();
	}

	public static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();
	public static final Map<String, User> USERS = new ConcurrentHashMap<>(); // by mobile
	public static final Map<String, User> TOKENS = new ConcurrentHashMap<>();
	public static final Map<String, String> CODES = new ConcurrentHashMap<>(); // mobile -> last SMS code sent
	public static Map<String, List<Map<String, Object>>> DATA = new LinkedHashMap<>();
	private static int nextId = 1000;

	static synchronized void load() throws Exception {
		File f = new File(Backend.dir(), "data.json");
		if (f.exists()) try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
			DATA = Backend.GSON.fromJson(r, new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
		}
		if (!USERS.containsKey("13800000000")) addUser("86", "13800000000", "123456", "test user");
	}

	public static synchronized User addUser(String nationCode, String mobile, String password, String nickname) {
		User u = new User();
		u.id = String.valueOf(nextId++);
		u.nationCode = nationCode; u.mobile = mobile; u.password = password; u.nickname = nickname;
		if (mobile != null) USERS.put(mobile, u);
		return u;
	}

	public static String newToken(User u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		TOKENS.put(t, u);
		return t;
	}

	/** Makes a key pair and returns its Kid. */
	public static String newKey() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		String kid = UUID.randomUUID().toString();
		KEYS.put(kid, g.generateKeyPair());
		return kid;
	}

	/** The public key in the .NET XML form the app reads: base64 of the unsigned big-endian modulus and exponent. */
	public static String publicKeyXml(String kid) {
		RSAPublicKey k = (RSAPublicKey) KEYS.get(kid).getPublic();
		return "<RSAKeyValue><Modulus>" + b64(k.getModulus()) + "</Modulus><Exponent>" + b64(k.getPublicExponent())
				+ "</Exponent></RSAKeyValue>";
	}

	private static String b64(BigInteger i) {
		byte[] b = i.toByteArray();
		if (b[0] == 0 && b.length > 1) b = java.util.Arrays.copyOfRange(b, 1, b.length);
		return Base64.getEncoder().encodeToString(b);
	}

	/** Decrypts a field the app encrypted with the public key of kid (RSA PKCS#1 v1.5, base64); null if it can't. */
	public static String decrypt(String kid, String data) {
		KeyPair kp = kid == null ? null : KEYS.get(kid);
		if (kp == null || data == null) return null;
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, kp.getPrivate());
			return new String(c.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	public static List<Map<String, Object>> list(String name) {
		List<Map<String, Object>> l = DATA.get(name);
		return l == null ? new ArrayList<Map<String, Object>>() : l;
	}
}
