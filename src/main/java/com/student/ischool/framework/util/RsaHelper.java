/*
 * Handles RSA keys and cipher work. It builds a public key from the Base64 modulus and exponent in
 * an AssignKey, writes an RSAPublicKey back out in the same XML shape, generates key pairs, and
 * encrypts or decrypts with PKCS#1 v1.5 padding. Data longer than one RSA block is cut up by
 * doFinalByBlock: encryption takes the key length in bytes minus 11 per block, and decryption
 * takes full key-sized blocks. Every public method logs failures and returns null instead of
 * throwing.
 */
package com.student.ischool.framework.util;

import android.util.Base64;

import com.student.ischool.model.login.AssignKey;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * 登录、注册等接口的RSA加解密。
 * 服务器的公钥是.NET的XML格式:&lt;RSAKeyValue&gt;&lt;Modulus&gt;..&lt;/Modulus&gt;&lt;Exponent&gt;..&lt;/Exponent&gt;&lt;/RSAKeyValue&gt;,
 * 模数和指数都是大端字节的Base64。加密使用PKCS#1 v1.5填充,密文以Base64字符串上传。
 */
public class RsaHelper {

	private static final String TAG = "RsaHelper";

	private static final String ALGORITHM = "RSA";
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	/**
	 * Default length for generateRSAKeyPair and the fallback in getKeyBytes: 1024 bits, which is
	 * 128 bytes.
	 */
	private static final int KEY_SIZE = 1024;
	/** PKCS#1 v1.5填充占用的字节数 */
	private static final int PADDING_LENGTH = 11;

	/**
	 * 由服务器下发的模数和指数生成公钥,数据不完整或不合法时返回null。
	 */
	public static PublicKey decodePublicKeyFromDataStrut(AssignKey key) {
		if (key == null || key.Modulus == null || key.Exponent == null) {
			AspLog.e(TAG, "decodePublicKeyFromDataStrut key is empty");
			return null;
		}
		try {
			// Signum 1 reads the bytes as unsigned, so a modulus whose first byte is 0x80 or above
			// stays positive; bad Base64 throws and is caught below.
			BigInteger modulus = new BigInteger(1, Base64.decode(key.Modulus.trim(), Base64.DEFAULT));
			BigInteger exponent = new BigInteger(1, Base64.decode(key.Exponent.trim(), Base64.DEFAULT));
			KeyFactory factory = KeyFactory.getInstance(ALGORITHM);
			return factory.generatePublic(new RSAPublicKeySpec(modulus, exponent));
		} catch (Exception e) {
			AspLog.e(TAG, "decodePublicKeyFromDataStrut fail, reason=" + e);
			return null;
		}
	}

	/**
	 * 把公钥编码成与服务器相同的XML格式
	 */
	public static String encodePublicKeyToXml(PublicKey key) {
		if (!(key instanceof RSAPublicKey)) {
			return null;
		}
		RSAPublicKey pubKey = (RSAPublicKey) key;
		StringBuilder sb = new StringBuilder();
		sb.append("<RSAKeyValue>");
		sb.append("<Modulus>").append(encodeBigInteger(pubKey.getModulus())).append("</Modulus>");
		sb.append("<Exponent>").append(encodeBigInteger(pubKey.getPublicExponent())).append("</Exponent>");
		sb.append("</RSAKeyValue>");
		return sb.toString();
	}

	/** 无符号大端字节的Base64(去掉BigInteger的符号字节) */
	private static String encodeBigInteger(BigInteger value) {
		byte[] bytes = value.toByteArray();
		// toByteArray adds a leading zero byte when the top bit is set, so a 1024-bit modulus
		// comes out as 129 bytes and is cut back to 128; the length check keeps a lone zero byte.
		if (bytes.length > 1 && bytes[0] == 0) {
			byte[] tmp = new byte[bytes.length - 1];
			System.arraycopy(bytes, 1, tmp, 0, tmp.length);
			bytes = tmp;
		}
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static KeyPair generateRSAKeyPair() {
		return generateRSAKeyPair(KEY_SIZE);
	}

	public static KeyPair generateRSAKeyPair(int keyLength) {
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance(ALGORITHM);
			kpg.initialize(keyLength);
			return kpg.genKeyPair();
		} catch (Exception e) {
			AspLog.e(TAG, "generateRSAKeyPair fail, reason=" + e);
			return null;
		}
	}

	private static int getKeyBytes(Key key) {
		if (key instanceof RSAKey) {
			// Rounds the modulus bit length up to whole bytes; for example, 1024 bits gives 128
			// and 2048 gives 256.
			return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
		}
		return KEY_SIZE / 8;
	}

	/**
	 * 用公钥加密数据,超过一个块的数据分块加密后依次拼接。失败时返回null。
	 */
	public static byte[] encryptData(byte[] data, PublicKey publicKey) {
		if (data == null || publicKey == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// For a 1024-bit key each block holds 128 - 11 = 117 plain bytes. So 300 bytes become
			// blocks of 117, 117 and 66, which give 3 x 128 = 384 bytes of ciphertext.
			return doFinalByBlock(cipher, data, getKeyBytes(publicKey) - PADDING_LENGTH);
		} catch (Exception e) {
			AspLog.e(TAG, "encryptData fail, reason=" + e);
			return null;
		}
	}

	/**
	 * 用公钥加密字符串(UTF-8),返回密文的Base64,失败时返回null。
	 */
	public static String encryptDataFromStr(String data, PublicKey publicKey) {
		if (data == null) {
			return null;
		}
		try {
			byte[] encrypted = encryptData(data.getBytes("UTF-8"), publicKey);
			if (encrypted == null) {
				return null;
			}
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			AspLog.e(TAG, "encryptDataFromStr fail, reason=" + e);
			return null;
		}
	}

	/**
	 * 用私钥解密数据(按密钥长度分块),失败时返回null。
	 */
	public static byte[] decryptData(byte[] encryptedData, PrivateKey privateKey) {
		if (encryptedData == null || privateKey == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			// Each ciphertext block is read as a full key length, such as 128 bytes for a 1024-bit
			// key, which matches the blocks encryptData produces.
			return doFinalByBlock(cipher, encryptedData, getKeyBytes(privateKey));
		} catch (Exception e) {
			AspLog.e(TAG, "decryptData fail, reason=" + e);
			return null;
		}
	}

	private static byte[] doFinalByBlock(Cipher cipher, byte[] data, int blockSize) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int offset = 0;
		// The do-while makes at least one doFinal call, so empty input still encrypts to one full
		// block. doFinal also resets the cipher, so the same instance handles the next block.
		do {
			int len = Math.min(blockSize, data.length - offset);
			out.write(cipher.doFinal(data, offset, len));
			offset += len;
		} while (offset < data.length);
		return out.toByteArray();
	}
}
