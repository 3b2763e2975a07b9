/*
 * Encrypts and decrypts text with AES-128 in CBC mode; both directions derive the key the same way
 * through keySpec, and decrypt reads back the IV that encrypt puts in front of the cipher text.
 */
package com.ralsarex.framework.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) for short texts such as a stored password. The key text is hashed to a
 * 128-bit key; the output is Base64 of a random IV followed by the cipher text.
 */
public class AESCipher {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static String encrypt(String key, String plainText) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A new random IV on each call makes equal texts encrypt to different outputs.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
		// Example: 5 UTF-8 bytes pad to one 16-byte block, so out is 32 bytes and the Base64 text
		// is 44 characters.
		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(String key, String cipherText) throws Exception {
		byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
		// An IV with no cipher block after it cannot be decrypted, so any input of 16 bytes or
		// fewer is refused.
		if (in.length <= IV_LENGTH) {
			throw new IllegalArgumentException("cipher text too short");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(in, 0, IV_LENGTH));
		byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
		return new String(plain, "UTF-8");
	}

	private static SecretKeySpec keySpec(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		// The first 16 of the 32 SHA-256 bytes give a 128-bit AES key.
		byte[] raw = new byte[16];
		System.arraycopy(digest, 0, raw, 0, raw.length);
		return new SecretKeySpec(raw, "AES");
	}
}
