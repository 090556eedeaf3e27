package wfc.facility.eform3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import wfc.facility.eform3.eform.EForm;
import wfc.facility.eform3.eform.EFormHelper;

/**
 * The sample form template of src/test/resources/sampleform, zipped and registered as a web
 * application would.
 */
public class SampleForm {
	public static final String ID = "leave.apply";

	public static InputStream zip() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(baos);
		File[] files = new File("src/test/resources/sampleform").listFiles();
		for (int i = 0; i < files.length; i++) {
			zos.putNextEntry(new ZipEntry(files[i].getName()));
			Files.copy(files[i].toPath(), zos);
			zos.closeEntry();
		}
		zos.close();
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/**
	 * Points eform.path at the folder and registers the sample form there as version 1.
	 */
	public static EForm register(EFormHelper helper, File folder) throws IOException {
		System.setProperty("eform.path", folder.getPath());
		return helper.registerEForm(ID, 1, zip());
	}
}
