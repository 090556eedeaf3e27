/*
 * Sets the op of items and attachments from the form's role XML. Each child of the root element
 * names a field, and its nested role elements each pair a role name with a numeric op. For each
 * field the highest op among the roles the user holds is taken, raised to at least the helper's
 * default op, and written to the item and attachment with that name. hasRole checks the single
 * eform_role session attribute, and subclasses can override it.
 */
package wfc.facility.eform3.filter;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import wfc.facility.eform3.data.EFormData;
import wfc.facility.eform3.data.EFormDataAttachment;
import wfc.facility.eform3.data.EFormDataItem;
import wfc.facility.eform3.eform.EForm;
import wfc.facility.eform3.eform.EFormConst;
import wfc.facility.eform3.eform.EFormHelper;
import wfc.service.log.Log;
import wfc.service.xml.XMLHelper;

public class EFormRoleFilter implements EFormFilter{

	protected EFormHelper eFormHelper;
	protected HttpServletRequest request;
	
	public EFormRoleFilter(EFormHelper eFormHelper,
						   HttpServletRequest request) {
		this.eFormHelper = eFormHelper;
		this.request = request;
	}
	
	public EFormData filter(EFormData data) {
		EForm eForm = eFormHelper.getEForm(data.eFormID, data.eFormVer);
	    InputStream is = eForm.getEFormRoleXML();
	    Document doc = XMLHelper.getDoc(is);
	    // The stream is closed as soon as the document is parsed; a failure to close is only
	    // logged.
	    try {
			is.close();
		} catch (IOException ex) {
			Log.error(ex);
		}
		
		Element[] element = XMLHelper.getChildElements(doc.getDocumentElement()); //数据项Node
		for(int i=0; i<element.length; i++) {
			int highestRoleOp = EFormConst.OP_NONE;	// 基于单个role枚举的最高权限
			NodeList roleList = element[i].getElementsByTagName("role");
			for(int j=0; j<roleList.getLength(); j++) {
				Element roleElement = (Element) roleList.item(j);
				String roleName = roleElement.getAttribute("name");
				// op must be an integer string, or parseInt throws and the whole filter fails. For
				// example, roles a (op 1) and b (op 2) with session role b give 2, or the default
				// op if that is higher.
				int roleOp = Integer.parseInt(roleElement.getAttribute("op"));
				if(hasRole(roleName)) {
					highestRoleOp = Math.max(highestRoleOp, roleOp);
				}
			}
			//权限不低于缺省权限
			highestRoleOp = Math.max(highestRoleOp, eFormHelper.getRoleDefaultOp());
			
			String name = element[i].getNodeName();
			// Role entries with no matching item or attachment are ignored, and data entries not
			// named in the XML keep their op.
			if(data.itemMap.containsKey(name)) {
				EFormDataItem item = (EFormDataItem)data.itemMap.get(name);
				item.op = highestRoleOp;
			}
			if(data.attachmentMap.containsKey(name)) {
				EFormDataAttachment attachment = (EFormDataAttachment)data.attachmentMap.get(name);
				attachment.op = highestRoleOp;
			}
		}
		return data;
	}

	protected boolean hasRole(String roleName) {
		String role = (String)request.getSession().getAttribute("eform_role");
		
		// Gives false when the session has no eform_role attribute, so the user then holds no
		// role.
		return roleName.equals(role);
	}
}
