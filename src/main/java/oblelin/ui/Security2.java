/*
 * Turns a request text into AES cipher text, written as Base64, under the key returned by
 * SecurityActive.getSecKey. The key and the text are both taken as UTF-8 bytes.
 */
package oblelin.ui;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;

public class Security2 {

	/**
	 * Encrypts a request with AES and the key of SecurityActive.
	 * @return the cipher text as Base64 text
	 */
	public static String encrypt(String text) {
		try {
			// "AES" alone leaves mode and padding to the provider default, and the receiving side
			// must decrypt with the same choice.
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(StringUtils.getBytesUtf8(SecurityActive.getSecKey()), "AES"));
			return Base64.encodeBase64String(cipher.doFinal(StringUtils.getBytesUtf8(text)));
		} catch (GeneralSecurityException e) {
			// Checked crypto failures become an unchecked exception, so callers need no catch.
			throw new IllegalStateException(e);
		}
	}
}
