/*
 * Tests the filters that rewrite a blank sample record. The role filters set ops from the
 * session's "eform_role". The macro filters expand ~name~ values. The read-only, action and
 * other-param filters change what toXMLStream writes. The request-value and default-value filters
 * fill items. Each test registers the form afresh and opens a blank record, and eform.default.op
 * is cleared after each test so a value set in one does not reach the next.
 */
package wfc.facility.eform3.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import wfc.facility.eform3.SampleForm;
import wfc.facility.eform3.base.BaseEFormHelper;
import wfc.facility.eform3.base.BaseEFormMacroFilter;
import wfc.facility.eform3.base.BaseEFormRoleFilter;
import wfc.facility.eform3.data.EFormData;
import wfc.facility.eform3.data.EFormDataAttachment;
import wfc.facility.eform3.data.EFormDataItem;
import wfc.facility.eform3.data.EFormDataTest;
import wfc.facility.eform3.eform.EForm;

public class EFormFilterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private BaseEFormHelper helper = new BaseEFormHelper();
	private MockHttpServletRequest request = new MockHttpServletRequest();
	private EFormData data;

	@Before
	public void openBlankForm() throws Exception {
		EForm eForm = SampleForm.register(helper, folder.getRoot());
		data = eForm.getEFormData(null);
		request.setSession(new MockHttpSession());
	}

	@After
	public void clearDefaultOp() {
		System.clearProperty("eform.default.op");
	}

	private int op(String name) {
		EFormDataItem item = (EFormDataItem) data.itemMap.get(name);
		// Looks up the name in itemMap first, then in attachmentMap.
		return item != null ? item.op : ((EFormDataAttachment) data.attachmentMap.get(name)).op;
	}

	private String value(String name) {
		return ((EFormDataItem) data.itemMap.get(name)).value;
	}

	private void role(String role) {
		// The role filters and BaseEFormMacroFilter read the role from the session attribute
		// eform_role.
		request.getSession().setAttribute("eform_role", role);
	}

	@Test
	public void roleFilterGivesTheRolesOpButNeverLessThanTheDefault() {
		System.setProperty("eform.default.op", "0");
		role("dept_manager");
		data = new EFormRoleFilter(helper, request).filter(data);
		assertEquals(1, op("applicant"));
		assertEquals(2, op("reason"));
		assertEquals(0, op("photo"));
		// A field in no role list keeps its op, and a name that is not in the record is not added
		// to it.
		assertEquals("a field in no role list keeps its op", 2, op("days"));
		assertFalse(data.itemMap.containsKey("ghost"));

		// The op given is never below the default: reason gets 1 under default 1, but 2 once the
		// property is cleared and the default becomes OP_WRITE.
		System.setProperty("eform.default.op", "1");
		role("corp_manager");
		data = new BaseEFormRoleFilter(helper, request).filter(data);
		assertEquals(1, op("reason"));
		assertEquals(2, op("remark"));
		System.clearProperty("eform.default.op");
		data = new EFormRoleFilter(helper, request).filter(data);
		assertEquals(2, op("reason"));
	}

	@Test
	public void macrosAreExpandedAndUnknownOnesCleared() {
		((EFormDataItem) data.itemMap.get("city")).value = "~year~";
		// apply_date becomes today as yyyy-MM-dd and ~year~ becomes the year. ~username~ clears to
		// null with no user in the session, and "rest", which holds no macro, is kept.
		new EFormMacroFilter(request).filter(data);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), value("apply_date"));
		assertEquals(new SimpleDateFormat("yyyy").format(new Date()), value("city"));
		assertNull(value("applicant"));
		assertEquals("rest", value("reason"));

		data.itemMap.put("applicant", new EFormDataItem("applicant", "~username~"));
		role("dept_manager");
		// BaseEFormMacroFilter fills ~username~ with a fixed text for the role dept_manager.
		new BaseEFormMacroFilter(request).filter(data);
		assertEquals("部门经理", value("applicant"));
	}

	@Test
	public void readOnlyActionAndOtherParamFiltersReachTheRecordXml() {
		request.getSession().setAttribute("user", "li");
		// The read-only filter sets op 1 on items and attachments. The other-param filter copies
		// the session's "user" into the record's attributes.
		new EFormReadOnlyFilter().filter(data);
		new EFormActionFilter(new String[] { "approve" }).filter(data);
		new EFormOtherParamFilter(request.getSession(), new String[] { "user" }).filter(data);
		assertEquals(1, op("reason"));
		assertEquals(1, op("photo"));
		String xml = EFormDataTest.text(data.toXMLStream());
		assertTrue(xml, xml.contains("approve=\"\"") && xml.contains("user=\"li\"") && xml.contains("<reason op=\"1\">"));
	}

	@Test
	public void requestValuesFillWritableItemsAndDefaultsFillEmptyOnes() {
		((EFormDataItem) data.itemMap.get("agree")).op = 1;
		request.setParameter("agree", "N");
		request.setParameter("reason", "");
		request.setParameter("remark", "late");
		new EFormDataRequestValueFilter(request).filter(data);
		assertEquals("Y", value("agree"));
		assertNull(value("reason"));
		assertEquals("late", value("remark"));
		assertFalse(((EFormDataItem) data.itemMap.get("remark")).nil);
		assertEquals("1", value("days"));

		// The default-value filter refills the null reason with its default "rest".
		new EFormDataDefaultValueFilter(helper).filter(data);
		assertEquals("rest", value("reason"));
	}
}
