/*
 * Tests EFormUtil against the sample form's blank record with a fixed id. It checks the layout
 * built from the form and record (pages, backgrounds, fonts, positions and selection of
 * components), the HTML produced through the copied XSLT files, and schema validation of item
 * values.
 */
package wfc.facility.eform3.eform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wfc.facility.eform3.SampleForm;
import wfc.facility.eform3.base.BaseEFormHelper;
import wfc.facility.eform3.data.EFormData;
import wfc.facility.eform3.data.EFormDataAttachment;
import wfc.facility.eform3.data.EFormDataItem;
import wfc.facility.eform3.filter.EFormMacroFilter;

public class EFormUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private BaseEFormHelper helper = new BaseEFormHelper();
	private EFormData data;

	@Before
	public void openBlankForm() throws Exception {
		data = SampleForm.register(helper, folder.getRoot()).getEFormData(null);
		// The fixed id "r1" appears in the attachment code and in the HTML attachment link.
		data.eFormDataID = "r1";
	}

	private void withPhotoAndCity() {
		// A stored image attachment and a chosen city each add one component to page 0.
		data.attachmentMap.put("photo", new EFormDataAttachment("photo", "r1.photo", "p.jpg", 3));
		((EFormDataItem) data.itemMap.get("city")).value = "nanjing";
	}

	@Test
	public void layoutHasOneComponentPerShownPart() {
		EFormLayoutInfo info = EFormUtil.getEFormLayoutInfo(helper, data);
		assertEquals(600, info.bgWidth);
		assertEquals(2, info.page.length);
		assertEquals("bg.jpg", info.page[0].bgImageFilename);
		assertNull(info.page[1].bgImageFilename);
		EFormLayoutInfo.Component[] component = info.page[0].component;
		// Page 0 has 9 components while no select option is chosen and no image is stored; page 1
		// has no background image.
		assertEquals("no select option chosen, no image stored", 9, component.length);
		assertEquals("Leave application", component[0].text);
		assertEquals(new Font("Serif", Font.BOLD | Font.ITALIC, 18), component[0].font);
		assertEquals(Font.BOLD, component[3].font.getStyle());
		assertEquals(100, component[0].height);
		// Option components are laid out per choice: Train at left 150 is selected, and Plane at
		// 250 is not.
		assertTrue(component[6].selected);
		assertEquals("Train", component[7].text);
		assertEquals(150, component[7].left);
		assertTrue(component[7].selected);
		assertEquals("Plane", component[8].text);
		assertEquals(250, component[8].left);
		assertFalse(component[8].selected);

		withPhotoAndCity();
		component = EFormUtil.getEFormLayoutInfo(helper, data).page[0].component;
		// Nine grow to 11. The stored "nanjing" is shown as the label "Nanjing", and an IMAGE
		// component names the photo attachment.
		assertEquals(11, component.length);
		assertEquals("Nanjing", component[9].text);
		assertEquals(EFormLayoutInfo.IMAGE, component[10].type);
		assertEquals("photo", component[10].attachmentName);
	}

	@Test
	public void htmlShowsTheValuesAndTheImageAttachment() throws Exception {
		// mainform.xslt and attachmentform.xslt are copied into the eform.path root, where the
		// HTML methods read them in this test.
		Files.copy(new File("eform/mainform.xslt").toPath(), new File(folder.getRoot(), "mainform.xslt").toPath());
		Files.copy(new File("eform/attachmentform.xslt").toPath(), new File(folder.getRoot(), "attachmentform.xslt").toPath());
		withPhotoAndCity();
		String html = EFormUtil.getMainHTML(helper, data);
		assertTrue(html, html.contains(">rest</div>") && html.contains(">Nanjing</div>"));
		html = EFormUtil.getAttachmentHTML(helper, data);
		// The link carries the record id and attachment name as query parameters, with the
		// ampersand escaped as &amp;.
		assertTrue(html, html.contains("eform_data_id=r1&amp;eform_attachment_name=photo"));
	}

	@Test
	public void recordIsValidatedAgainstTheFormsSchema() {
		new EFormMacroFilter(null).filter(data);
		assertTrue(EFormUtil.validateEFormData(helper, data));
		((EFormDataItem) data.itemMap.get("days")).value = "two";
		// Setting days to "two" fails validation, so the schema checks days as a number.
		assertFalse(EFormUtil.validateEFormData(helper, data));
	}
}
