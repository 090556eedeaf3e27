/*
 * Tests BaseEForm's storage of records and attachments for the sample form, which is registered
 * afresh in a temporary folder before each test. Records are saved with setEFormData, read back by
 * id, listed and removed. Attachments go through setEFormDataAttachment and are read or removed by
 * record id and attachment name. item and photo reach straight into a record's itemMap and
 * attachmentMap.
 */
package wfc.facility.eform3.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wfc.facility.eform3.SampleForm;
import wfc.facility.eform3.data.EFormData;
import wfc.facility.eform3.data.EFormDataAttachment;
import wfc.facility.eform3.data.EFormDataFrame;
import wfc.facility.eform3.data.EFormDataItem;
import wfc.facility.eform3.exception.EFormFileMissingException;

public class BaseEFormTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private BaseEForm eForm;

	@Before
	public void register() throws Exception {
		eForm = (BaseEForm) SampleForm.register(new BaseEFormHelper(), folder.getRoot());
	}

	private static EFormDataItem item(EFormData data, String name) {
		return (EFormDataItem) data.itemMap.get(name);
	}

	private static EFormDataAttachment photo(EFormData data) {
		return (EFormDataAttachment) data.attachmentMap.get("photo");
	}

	@Test
	public void blankFormHoldsTheDefaultValues() {
		// An empty id gives a blank EFormDataFrame holding the template's defaults. "~username~"
		// stays unexpanded because no macro filter has run.
		EFormData blank = eForm.getEFormData("");
		assertTrue(blank instanceof EFormDataFrame);
		assertEquals(SampleForm.ID, blank.eFormID);
		assertEquals(1, blank.eFormVer);
		assertEquals("~username~", item(blank, "applicant").value);
		assertTrue(item(blank, "remark").nil);
		assertTrue(photo(blank).nil);
	}

	@Test
	public void savedRecordIsReadBackListedAndRemoved() throws Exception {
		EFormData data = eForm.getEFormData(null);
		item(data, "reason").value = "sick";
		String id = eForm.setEFormData(data);
		// A Notes.xml file is made by hand in the data folder. After the real record is removed,
		// "Notes" is the only id listed, so ids come from the file names found there.
		new File(folder.getRoot(), SampleForm.ID + "/1/data/Notes.xml").createNewFile();

		EFormData back = eForm.getEFormData(id);
		assertEquals("sick", item(back, "reason").value);
		assertEquals(Arrays.asList(new String[] { id }), eForm.queryEFormData(null));
		// Saving a record that was read back returns its existing id.
		assertEquals(id, eForm.setEFormData(back));

		assertEquals(id, eForm.removeEFormData(id));
		// "Note" is only a prefix of "Notes", and removing it leaves Notes.xml in place.
		eForm.removeEFormData("Note");
		assertArrayEquals(new String[] { "Notes" }, eForm.getAllEFormDataID());
	}

	@Test
	public void attachmentIsStoredReadAndRemoved() throws Exception {
		String id = eForm.setEFormData(eForm.getEFormData(null));
		assertEquals(id, eForm.setEFormDataAttachment(eForm.getEFormData(id), "photo",
				new ByteArrayInputStream("abc".getBytes()), "p.jpg", 3));
		assertEquals('a', eForm.getEFormDataAttachment(id, "photo").read());
		EFormData back = eForm.getEFormData(id);
		assertEquals("p.jpg", photo(back).filename);
		// The attachment code is the record id and the attachment name joined by a dot, e.g.
		// "<id>.photo".
		assertEquals(id + ".photo", photo(back).code);

		// Removal deletes the stored file and leaves the record's photo entry nil with size 0.
		eForm.removeEFormDataAttachment(back, "photo");
		assertAttachmentMissing(id);
		EFormDataAttachment removed = photo(eForm.getEFormData(id));
		assertTrue(removed.nil);
		assertEquals(0, removed.size);
	}

	@Test
	public void readOnlyAttachmentIsLeftAlone() {
		EFormData data = eForm.getEFormData(null);
		// op 1 marks the photo read-only, so setEFormDataAttachment stores no file and the entry
		// stays nil.
		photo(data).op = 1;
		String id = eForm.setEFormDataAttachment(data, "photo", new ByteArrayInputStream("abc".getBytes()), "p.jpg", 3);
		assertTrue(photo(data).nil);
		assertAttachmentMissing(id);
	}

	private void assertAttachmentMissing(String id) {
		try {
			eForm.getEFormDataAttachment(id, "photo");
			fail("attachment found");
		} catch (EFormFileMissingException expected) {
		}
	}
}
