/*
 * Stand-in for the maker's wfc.service.util.StreamHelper, which no registry serves: copies every
 * byte of a stream.
 */
package wfc.service.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class StreamHelper {
	public static void toOutputStream(InputStream is, OutputStream os) {
		byte[] buffer = new byte[8192];
		try {
			for (int n = is.read(buffer); n != -1; n = is.read(buffer)) {
				os.write(buffer, 0, n);
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
