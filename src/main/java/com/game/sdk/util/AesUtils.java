/*
 * Wraps javax.crypto for AES: it makes keys at random, from a password, or from a salt plus a
 * password, and it encrypts or decrypts a whole byte array in one doFinal call. Every method
 * swallows its exceptions and returns null, so callers must null-check both keys and results.
 * Cipher.getInstance gets only the bare algorithm name, so the provider's default mode and padding
 * apply. Decryption succeeds only with the same key bytes used for encryption.
 */
package com.game.sdk.util;

import android.annotation.SuppressLint;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Util methods for AES encryption and decryption.
 * 
 */
@SuppressLint("NewApi")
public class AesUtils {
	/**
	 * Used for KeyGenerator, SecretKeySpec and Cipher alike; no mode or padding is named.
	 */
	private static final String ALGORITHM = "AES";

	
	/**
	 * Prevent this class from being instantiated.
	 */
	private AesUtils() {
	}

	/**
	 * Generate a new AES SecretKey.
	 * 
	 * @return The AES SecretKey, or null if the requested algorithm is not
	 *         available.
	 */
	public static SecretKey generateKey() {
		// A random 128-bit key; if the generator is unavailable the method returns null.
		SecretKey secretKey = null;
		try {
			KeyGenerator keyGen = KeyGenerator.getInstance(ALGORITHM);
			keyGen.init(128);
			secretKey = keyGen.generateKey();
		} catch (Exception e) {
		}
		return secretKey;
	}

	/**
	 * Convert a text password into an AES SecretKey.
	 * 
	 * @param password
	 *            The password to convert
	 * @return The AES Key, or null if the requested algorithm is not available,
	 *         or if the password is invalid.
	 */
	public static SecretKey keyFromPassword(String password) {
		SecretKey secretKey = null;
		try {
			// The UTF-8 bytes are hashed with SHA-1, which gives 20 bytes, and cut to 16 bytes, so
			// the same password always gives the same key. A null password throws inside the try
			// and yields null.
			byte[] key = password.getBytes("UTF-8");
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			key = sha.digest(key);
			key = Arrays.copyOf(key, 16); // use only first 128 bit
			secretKey = new SecretKeySpec(key, ALGORITHM);
		} catch (Exception e) {
		}
		return secretKey;
	}

	/**
	 * Derive a secret key from a salt and a password.
	 * 
	 * @param salt
	 *            The salt to add to the password
	 * @param password
	 *            The password to convert
	 * @return The derived key, or null if the requested algorithm is not
	 *         available or the password is invalid.
	 */
	public static SecretKey deriveKey(byte[] salt, String password) {
		SecretKey secretKey = null;
		try {
			// The salt enters as its Arrays.toString text, not its raw bytes: {1, 2} becomes "[1,
			// 2]" and the password is appended before hashing. A null salt contributes "null".
			byte[] passBytes = (Arrays.toString(salt) + password).getBytes("UTF-8");
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			passBytes = sha.digest(passBytes);
			passBytes = Arrays.copyOf(passBytes, 16); // use only first 128 bit
			secretKey = new SecretKeySpec(passBytes, ALGORITHM);
		} catch (Exception e) {
		}
		return secretKey;
	}

	/**
	 * Encrypt the given plaintext by the given key.
	 * 
	 * @param key
	 *            The Key to use for encryption
	 * @param plaintext
	 *            The text to encrypt
	 * @return The cipher, or null if there was a problem performing the
	 *         operation.
	 */
	public static byte[] encrypt(SecretKey key, byte[] plaintext) {
		byte[] cipherText = null;
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			// A null or wrong-size key makes init throw, and the method then returns null.
			cipher.init(Cipher.ENCRYPT_MODE, key);
			cipherText = cipher.doFinal(plaintext);
		} catch (Exception e) {
		}
		return cipherText;
	}

	/**
	 * Decrypt the given ciphertext by the given key.
	 * 
	 * @param key
	 *            The Key to use for decryption
	 * @param cipherText
	 *            The text to decrypt
	 * @return The decrypted ciphertext, or null if there was a problem
	 *         performing the operation.
	 */
	public static byte[] decrypt(SecretKey key, byte[] cipherText) {
		byte[] plainText = null;
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, key);
			plainText = cipher.doFinal(cipherText);
		} catch (Exception e) {
		}
		return plainText;
	}

	/**
	 * Decrypt the given data with a key made from the given password.
	 * 
	 * @param pass
	 *            The password to convert into the key
	 * @param data
	 *            The text to decrypt
	 * @return The decrypted data, or null if there was a problem
	 *         performing the operation.
	 */
	public static byte[] decryptWithPassword(String pass, byte[] data) {
		byte[] plainText = null;
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			// Behaves like decrypt(keyFromPassword(pass), data); if that key is null, init throws
			// and the result is null.
			cipher.init(Cipher.DECRYPT_MODE, keyFromPassword(pass));
			plainText = cipher.doFinal(data);
		} catch (Exception e) {
		}
		return plainText;
	}
}
