/*
 * Stand-in for the maker's wfc.service.util.FileHelper, which no registry serves: creates a file
 * (and its missing parent folders) for writing, and deletes a file or a folder with all it holds.
 */
package wfc.service.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class FileHelper {
	public static OutputStream createFile(String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			return new FileOutputStream(file);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public static void deleteFiles(String path) {
		deleteFiles(new File(path));
	}

	public static void deleteFiles(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				deleteFiles(children[i]);
			}
		}
		file.delete();
	}
}
