/*
 * Tests EFormData read from record XML and written out again. toXMLStream adds actions and other
 * params as attributes along with each item's op. toStandardXMLStream output parses back to the
 * same values. Attribute names that clash with keywords or with each other are refused at
 * serialization.
 */
package wfc.facility.eform3.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;

import wfc.facility.eform3.eform.EFormLayoutInfo;
import wfc.facility.eform3.exception.EFormKeywordConflictException;

public class EFormDataTest {
	/**
	 * The sample record holds a CDATA value containing an ampersand, an item marked xsi:nil, and
	 * an attachment element with code, filename and size attributes.
	 */
	private static final String XML = "<formdata xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' formid='f' version='2' dataid='d1'>"
			+ "<name><![CDATA[Li & Wang]]></name><note xsi:nil='true'/><photo code='d1.photo' filename='a.jpg' size='3'/></formdata>";

	static EFormData read(String xml) {
		return new EFormData(new ByteArrayInputStream(xml.getBytes()));
	}

	public static String text(InputStream is) {
		// With the \A delimiter, next() returns the whole stream as one string.
		return new Scanner(is, "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void recordReadFromXmlIsWrittenBackWithItsValues() {
		EFormData data = read(XML);
		assertEquals("f", data.eFormID);
		assertEquals(2, data.eFormVer);
		assertEquals("d1", data.eFormDataID);
		assertEquals("Li & Wang", ((EFormDataItem) data.itemMap.get("name")).value);
		assertTrue(((EFormDataItem) data.itemMap.get("note")).nil);
		assertEquals(3, ((EFormDataAttachment) data.attachmentMap.get("photo")).size);

		data.actionList.add("approve");
		data.otherParamMap.put("user", "li");
		// Each action is written as an empty attribute and each other param as an attribute with
		// its value. The items, whose XML carried no op, come out with op="2".
		String xml = text(data.toXMLStream());
		assertTrue(xml, xml.contains("approve=\"\"") && xml.contains("user=\"li\"") && xml.contains("op=\"2\""));

		// Parsed again, the standard XML keeps the ampersand text, the nil mark and the
		// attachment's file name.
		EFormData back = read(text(data.toStandardXMLStream()));
		assertEquals("Li & Wang", ((EFormDataItem) back.itemMap.get("name")).value);
		assertTrue(((EFormDataItem) back.itemMap.get("note")).nil);
		assertEquals("a.jpg", ((EFormDataAttachment) back.attachmentMap.get("photo")).filename);
		// toString shows an item as [name, value, op]. A new EFormLayoutInfo starts with a 300 by
		// 200 background.
		assertTrue(data.toString().contains("[name, Li & Wang, 2]"));
		assertTrue(new EFormLayoutInfo().toString().startsWith("[bgWidth=300, bgHeight=200"));
	}

	@Test
	public void recordWithoutDataIdGetsANewOne() {
		// A record without a dataid attribute gets a generated id. An empty element gives "" and
		// not nil.
		EFormData data = read("<formdata formid='f' version='1'><name/></formdata>");
		assertNotNull(data.eFormDataID);
		assertEquals("", ((EFormDataItem) data.itemMap.get("name")).value);
		assertFalse(((EFormDataItem) data.itemMap.get("name")).nil);
	}

	@Test
	public void attributeNamesClashingWithKeywordsAreRefused() {
		EFormData data = read(XML);
		// Adding the clashing names raises nothing; only toXMLStream throws
		// EFormKeywordConflictException. The cases are an action named DataID, an other param
		// named version, and "approve" used as both.
		data.actionList.add("DataID");
		assertConflict(data);
		data = read(XML);
		data.otherParamMap.put("version", "9");
		assertConflict(data);
		data = read(XML);
		data.actionList.add("approve");
		data.otherParamMap.put("approve", "x");
		assertConflict(data);
	}

	private static void assertConflict(EFormData data) {
		try {
			data.toXMLStream();
			fail("keyword clash accepted");
		} catch (EFormKeywordConflictException expected) {
		}
	}
}
