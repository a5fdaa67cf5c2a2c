/*
 * Decrypts the first len bytes of cipherBuf with Triple DES in CBC mode with PKCS5 padding. It
 * returns null instead of throwing on any failure, such as a rejected key, a negative len or bad
 * padding.
 */
package proguard.ftsafe.config;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DesDecryptor {

	public static byte[] decrypt(byte[] deskey, byte[] cipherBuf, int len) {
		try {
			byte[] desIV = new byte[8];
			SecretKeySpec keySpec = new SecretKeySpec(deskey, "DESede");
			AlgorithmParameterSpec paramSpec = new IvParameterSpec(desIV);

			Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, keySpec, paramSpec);
			return c.doFinal(cipherBuf, 0, len);
		} catch (Exception e) {
		}

		return null;
	}
}
