/*
 * Stand-in for the maker's wfc.service.util.ZipHelper, which no registry serves: extracts every
 * entry of a zip under a folder; false when nothing could be extracted.
 */
package wfc.service.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import wfc.service.log.Log;

public class ZipHelper {
	public static boolean unzip(InputStream is, String folder) {
		int count = 0;
		try {
			ZipInputStream zis = new ZipInputStream(is);
			for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					OutputStream os = FileHelper.createFile(file.getPath());
					StreamHelper.toOutputStream(zis, os);
					os.close();
				}
				count++;
			}
		} catch (IOException ex) {
			Log.warn(ex);
			return false;
		}
		return count > 0;
	}
}
