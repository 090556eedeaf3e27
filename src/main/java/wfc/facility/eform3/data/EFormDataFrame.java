/*
 * Builds the data skeleton for a form from EForm.getEFormDefaultDataXML, parsing items the same
 * way EFormData's stream constructor does. Unlike that constructor, it reads no dataid, so
 * eFormDataID stays null. Every attachment is created nil, and actionList and otherParamMap stay
 * empty.
 */
package wfc.facility.eform3.data;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import wfc.facility.eform3.eform.EForm;
import wfc.service.log.Log;
import wfc.service.xml.XMLHelper;

public class EFormDataFrame extends EFormData{

	public EFormDataFrame(EForm eForm){
		InputStream is=eForm.getEFormDefaultDataXML();
		Document doc=XMLHelper.getDoc(is);
		try {
			// The stream is closed here once it is parsed; a failure is only logged.
			is.close();
		} catch (IOException ex) {
			Log.warn(ex);
		}
		Element formdataElement=doc.getDocumentElement();
		eFormID=formdataElement.getAttribute("formid");
		// The version attribute must parse as an int, or NumberFormatException is thrown.
		eFormVer=Integer.parseInt(formdataElement.getAttribute("version"));
		NodeList nl=XMLHelper.selectNodeList(formdataElement,"*[not(@code)]");
		for (int i=0;i<nl.getLength();i++){
			Element element=(Element)nl.item(i);
			EFormDataItem item=null;
			if ("true".equals(element.getAttribute("xsi:nil"))){
				item=new EFormDataItem(element.getNodeName());
			}
			else{
				String ownText=XMLHelper.getOwnText(element);
				if (ownText==null){
					ownText="";
				}
				item=new EFormDataItem(element.getNodeName(),ownText);
			}
			itemMap.put(item.name,item);
		}
		nl=XMLHelper.selectNodeList(formdataElement,"*[@code]");
		for (int i=0;i<nl.getLength();i++){
			Element element=(Element)nl.item(i);
			// Any filename or size in the default XML is ignored; each attachment keeps only its
			// name and code.
			EFormDataAttachment attachment=new EFormDataAttachment(element.getNodeName(),element.getAttribute("code"));
			attachmentMap.put(element.getNodeName(),attachment);
		}
	}

}
