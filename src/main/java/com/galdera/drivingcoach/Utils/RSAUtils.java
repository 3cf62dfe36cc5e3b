package com.galdera.drivingcoach.Utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * RSA encryption with a public key given in .NET's XML form:
 * {@code <RSAKeyValue><Modulus>B64</Modulus><Exponent>B64</Exponent></RSAKeyValue>}.
 */
public class RSAUtils {

	/**
	 * Encrypts the UTF-8 bytes of message with RSA/ECB/PKCS1Padding and
	 * returns the cipher text in Base64 (no line breaks).
	 */
	public static String EncryptAsDoNet(String message, String key) throws Exception {
		BigInteger modulus = new BigInteger(1, Base64.getMimeDecoder().decode(xmlValue(key, "Modulus")));
		BigInteger exponent = new BigInteger(1, Base64.getMimeDecoder().decode(xmlValue(key, "Exponent")));
		PublicKey publicKey = KeyFactory.getInstance("RSA")
				.generatePublic(new RSAPublicKeySpec(modulus, exponent));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] encrypted = cipher.doFinal(message.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(encrypted);
	}

	private static String xmlValue(String xml, String tag) {
		if (xml == null) {
			throw new IllegalArgumentException("no key");
		}
		Matcher m = Pattern.compile("<" + tag + ">\\s*([^<]*?)\\s*</" + tag + ">").matcher(xml);
		if (!m.find()) {
			throw new IllegalArgumentException("key has no " + tag);
		}
		return m.group(1);
	}
}
