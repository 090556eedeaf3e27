/*
 * Tests BaseEFormHelper's file-based registry of form templates. Each test points eform.path at a
 * fresh temporary folder, either through SampleForm.register or by hand, so registered versions
 * land under <folder>/<form id>/<version>. It then checks what the helper and the returned EForm
 * read back from there: the id and version stamped into the definitions, the resized background
 * images, version listing and unregistering, replaced definition files, and refusal of missing
 * files or of names that leave the form's folder.
 */
package wfc.facility.eform3.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import wfc.facility.eform3.SampleForm;
import wfc.facility.eform3.eform.EForm;
import wfc.facility.eform3.exception.EFormFileMissingException;
import wfc.service.xml.XMLHelper;

public class BaseEFormHelperTest {
	/**
	 * TemporaryFolder gives each test an empty root and deletes it afterwards, so registrations
	 * from one test are never seen by another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private BaseEFormHelper helper = new BaseEFormHelper();

	@Test
	public void registeredFormCarriesItsIdAndVersionAndARescaledBackground() throws Exception {
		EForm eForm = SampleForm.register(helper, folder.getRoot());
		assertNotNull(eForm);
		// Both the default data XML and the layout XSLT must carry the id and version that were
		// passed to registerEForm.
		Element data = XMLHelper.getDoc(eForm.getEFormDefaultDataXML()).getDocumentElement();
		assertEquals(SampleForm.ID, data.getAttribute("formid"));
		assertEquals("1", data.getAttribute("version"));
		Element form = (Element) XMLHelper.selectSingleNode(XMLHelper.getDoc(eForm.getEFormLayoutXSLT()), "//form");
		assertEquals(SampleForm.ID, form.getAttribute("template_id"));
		assertEquals("1", form.getAttribute("template_version"));

		// bg.jpg reads back at 600 by 400. The underscored names are separate, smaller copies:
		// _bg.jpg is 300 wide, half of 600, and _stamp.gif is 40 high against the 400 of
		// stamp.gif.
		BufferedImage background = ImageIO.read(eForm.getEFormBackgroundImage("bg.jpg"));
		assertEquals(600, background.getWidth());
		assertEquals(400, background.getHeight());
		// The low byte of getRGB is the blue channel. A value above 128 at (300, 210) shows that
		// image pixels were drawn into the resized picture, not left as a black canvas.
		assertTrue("background drawn, not left black", (background.getRGB(300, 210) & 0xFF) > 128);
		assertEquals(300, ImageIO.read(eForm.getEFormBackgroundImage("_bg.jpg")).getWidth());
		assertEquals(400, ImageIO.read(eForm.getEFormBackgroundImage("stamp.gif")).getHeight());
		assertEquals(40, ImageIO.read(eForm.getEFormBackgroundImage("_stamp.gif")).getHeight());
	}

	@Test
	public void zipThatCannotBeUnpackedGivesNull() {
		System.setProperty("eform.path", folder.getRoot().getPath());
		// Bytes that are not a zip make registerEForm return null rather than throw.
		assertNull(helper.registerEForm("broken", 1, new ByteArrayInputStream("no zip".getBytes())));
	}

	@Test
	public void registryListsFormsAndNumericVersionsAndUnregisters() throws Exception {
		SampleForm.register(helper, folder.getRoot());
		helper.registerEForm(SampleForm.ID, 10, SampleForm.zip());
		helper.registerEForm("a.form", 2, SampleForm.zip());
		// A non-numeric "draft" folder is placed beside the version folders 1 and 10, yet only {1,
		// 10} is listed as versions.
		new File(folder.getRoot(), SampleForm.ID + "/draft").mkdirs();

		assertArrayEquals(new String[] { "a.form", SampleForm.ID }, helper.getAllEFormID());
		assertArrayEquals(new int[] { 1, 10 }, helper.getEFormAllVersion(SampleForm.ID));
		assertEquals(10, helper.getEFormLatestVersion(SampleForm.ID));
		// A form id with no registered versions reports 0 as its latest version.
		assertEquals(0, helper.getEFormLatestVersion("none"));

		assertTrue(helper.unregisterEForm(SampleForm.ID, 10));
		assertArrayEquals(new int[] { 1 }, helper.getEFormAllVersion(SampleForm.ID));
		helper.unregisterEForm("a.form", 2);
		// Unregistering the only version of "a.form" also removes the form's own folder.
		assertFalse(new File(folder.getRoot(), "a.form").exists());
	}

	@Test
	public void definitionFilesAreReplacedAndReadBack() throws Exception {
		EForm eForm = SampleForm.register(helper, folder.getRoot());
		Document xsd = XMLHelper.getDoc(eForm.getEFormDataXSD());
		xsd.getDocumentElement().setAttribute("version", "2");
		// Each setter returns true, and the next getter parses the changed document back from the
		// form's files.
		assertTrue(eForm.setEFormDataXSD(xsd));
		assertEquals("2", XMLHelper.getDoc(eForm.getEFormDataXSD()).getDocumentElement().getAttribute("version"));
		Document role = XMLHelper.getDoc(eForm.getEFormRoleXML());
		role.getDocumentElement().setAttribute("checked", "Y");
		assertTrue(eForm.setEFormRoleXML(role));
		assertEquals("Y", XMLHelper.getDoc(eForm.getEFormRoleXML()).getDocumentElement().getAttribute("checked"));
	}

	@Test
	public void missingFileOrANameLeavingTheFormIsRefused() throws Exception {
		EForm eForm = SampleForm.register(helper, folder.getRoot());
		// With formrole.xml deleted from version folder 1, the getter throws
		// EFormFileMissingException instead of returning null.
		new File(folder.getRoot(), SampleForm.ID + "/1/formrole.xml").delete();
		try {
			eForm.getEFormRoleXML();
			fail("missing role XML read");
		} catch (EFormFileMissingException expected) {
		}
		// secret.jpg sits in the temporary root, two levels above <root>/<id>/1, so
		// "../../secret.jpg" would resolve to it; the helper must answer with the same
		// missing-file exception.
		folder.newFile("secret.jpg");
		try {
			eForm.getEFormBackgroundImage("../../secret.jpg");
			fail("file outside the form read");
		} catch (EFormFileMissingException expected) {
		}
	}
}
