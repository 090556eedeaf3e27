/*
 * Stand-in for the maker's wfc.service.util.Base64Coder, which no registry serves: Base64 decoding.
 */
package wfc.service.util;

import java.util.Base64;

public class Base64Coder {
	public static byte[] decodeWithString(String s) {
		return Base64.getDecoder().decode(s);
	}
}
