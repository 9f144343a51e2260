/*
 * Turns a string into Base64 text of its AES-encrypted UTF-8 bytes, and back again, under the key
 * held in KEY. encrypt and decrypt share doCipher, which builds a new Cipher on every call and
 * wraps any GeneralSecurityException in a PosException. Text that is not valid Base64 fails in the
 * decoder before the cipher runs.
 */
package com.telvelix.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.telvelix.PosException;

/**
 * Encrypts secrets kept in store properties with AES under the application's key, as Base64
 * text.
 */
public class AESencrp {
	private static final String ALGORITHM = "AES"; //$NON-NLS-1$
	private static final byte[] KEY = "Acm3P0s$ecretK3y".getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$

	public static String encrypt(String data) {
		byte[] encrypted = doCipher(Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(encrypted);
	}

	public static String decrypt(String encryptedData) {
		byte[] decrypted = doCipher(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(encryptedData));
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	private static byte[] doCipher(int mode, byte[] input) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(mode, new SecretKeySpec(KEY, ALGORITHM));
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw new PosException("Could not decrypt or encrypt the secret", e); //$NON-NLS-1$
		}
	}
}
