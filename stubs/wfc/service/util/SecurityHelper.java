/*
 * Stand-in for the maker's wfc.service.util.SecurityHelper, which no registry serves: AES/ECB/
 * PKCS5Padding decryption under the key made of the setting security.key (16 characters, UTF-8).
 * Bytes that do not decrypt give an empty array.
 */
package wfc.service.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import wfc.service.config.Config;
import wfc.service.log.Log;

public class SecurityHelper {
	public static byte[] decode(byte[] data) {
		try {
			byte[] key = Config.get("security.key").getBytes(StandardCharsets.UTF_8);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (Exception ex) {
			Log.warn(ex);
			return new byte[0];
		}
	}
}
