/*
 * Drives the preview, attachment-download and picture-download servlets through Spring's mock
 * request and response. Before each test, the sample form is registered in a temporary folder and
 * a blank record is saved with bg.jpg attached as "photo". call then sends that record's template
 * id, version, data id and attachment name, plus any extra name/value pairs, and every call in a
 * test shares one session. The tests check the returned headers and bodies, and that the preview
 * throws ServletException when the check string or helper does not fit.
 */
package wfc.facility.eform3.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.lowagie.text.pdf.PdfReader;

import wfc.facility.eform3.SampleForm;
import wfc.facility.eform3.eform.EForm;
import wfc.service.config.Config;

public class BaseEFormServletTest {
	/**
	 * The sample background is reused as the photo, so the downloaded bytes can be compared with a
	 * file on disk.
	 */
	private static final File PHOTO = new File("src/test/resources/sampleform/bg.jpg");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String dataID;
	/**
	 * One session serves every call in a test. In previewIsAPdf, the second call sends neither
	 * helper nor check string and still gets a PDF after the first call on this session. The
	 * refusal test swaps in a fresh session to drop that state.
	 */
	private MockHttpSession session = new MockHttpSession();

	@Before
	public void saveRecordWithPhoto() throws Exception {
		EForm eForm = SampleForm.register(new BaseEFormHelper(), folder.getRoot());
		// setEFormDataAttachment saves the blank record together with the attachment and returns
		// the record's id. Every call then sends that id as eform_data_id.
		dataID = eForm.setEFormDataAttachment(eForm.getEFormData(null), "photo", new FileInputStream(PHOTO), "photo.jpg",
				(int) PHOTO.length());
	}

	/**
	 * Builds the check string for a data id: the id's UTF-8 bytes are encrypted with
	 * AES/ECB/PKCS5Padding under the configured security.key and Base64-encoded. Passing any other
	 * id yields a string that is well formed but made for a different record.
	 */
	static String checkString(String dataID) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Config.get("security.key").getBytes("UTF-8"), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(dataID.getBytes("UTF-8")));
	}

	/**
	 * A null helper leaves eform_helper out of the request. params holds name/value pairs in turn,
	 * and an odd count fails on params[i + 1].
	 */
	private MockHttpServletResponse call(HttpServlet servlet, String helper, String... params) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setSession(session);
		if (helper != null) {
			request.setParameter("eform_helper", helper);
		}
		request.setParameter("eform_template_id", SampleForm.ID);
		request.setParameter("eform_template_version", "1");
		request.setParameter("eform_data_id", dataID);
		request.setParameter("eform_attachment_name", "photo");
		for (int i = 0; i < params.length; i += 2) {
			request.setParameter(params[i], params[i + 1]);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	@Test
	public void previewIsAPdfWithOnePagePerFormPage() throws Exception {
		MockHttpServletResponse response = call(new BaseEFormPreview(), BaseEFormHelper.class.getName(),
				"eform_check_string", checkString(dataID));
		// The sample form has two pages, so the PDF does too.
		assertEquals("attachment; filename=\"preview.pdf\"", response.getHeader("Content-disposition"));
		assertEquals(2, new PdfReader(response.getContentAsByteArray()).getNumberOfPages());

		// mode=inline switches the disposition type; the body still begins with the PDF signature
		// "%PDF".
		response = call(new BaseEFormPreview(), null, "mode", "inline");
		assertEquals("inline; filename=\"preview.pdf\"", response.getHeader("Content-disposition"));
		assertTrue(new String(response.getContentAsByteArray(), 0, 4).equals("%PDF"));
	}

	@Test
	public void previewRefusesAnotherRecordsCheckStringAndHelpersThatAreNone() throws Exception {
		// Three refusals are checked: a check string made for another id, a helper class name that
		// is no helper (String), and, on a fresh session, no helper at all.
		assertRefused(BaseEFormHelper.class.getName(), "eform_check_string", checkString("another"));
		assertRefused(String.class.getName(), "eform_check_string", checkString(dataID));
		session = new MockHttpSession();
		assertRefused(null, "eform_check_string", checkString(dataID));
	}

	private void assertRefused(String helper, String... params) throws Exception {
		try {
			call(new BaseEFormPreview(), helper, params);
			fail("preview given");
		} catch (ServletException expected) {
		}
	}

	@Test
	public void attachmentIsSentUnderItsFileName() throws Exception {
		MockHttpServletResponse response = call(new BaseEFormDownloadAttachment(), BaseEFormHelper.class.getName());
		// The download is named by the stored file name "photo.jpg", not by the attachment name
		// "photo".
		assertEquals("attachment; filename=\"photo.jpg\"", response.getHeader("Content-disposition"));
		assertArrayEquals(Files.readAllBytes(PHOTO.toPath()), response.getContentAsByteArray());
	}

	@Test
	public void pictureIsAJpegThatFitsTheGivenSize() throws Exception {
		// A 100 by 100 box yields 100 by 66: the width fills the box and the height follows the
		// photo's proportions instead of being stretched to 100.
		MockHttpServletResponse response = call(new BaseEFormDownloadPicture(), BaseEFormHelper.class.getName(),
				"image_width", "100", "image_height", "100");
		BufferedImage picture = ImageIO.read(new ByteArrayInputStream(response.getContentAsByteArray()));
		assertEquals(100, picture.getWidth());
		assertEquals(66, picture.getHeight());
	}
}
