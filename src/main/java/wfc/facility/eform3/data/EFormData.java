/*
 * Turns a formdata XML document into an in-memory form record and writes that record back out as
 * XML. The record holds a form id, a version, a data id, named items and named attachments. The
 * stream constructor reads the root element's attributes: children with no code attribute become
 * EFormDataItem entries and children with one become EFormDataAttachment entries. toXMLStream also
 * writes actionList and otherParamMap as root attributes and an op attribute on each child.
 * toStandardXMLStream writes the same layout the constructor reads, using xsi:nil and no op.
 */
package wfc.facility.eform3.data;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import wfc.facility.eform3.exception.EFormKeywordConflictException;
import wfc.service.log.Log;
import wfc.service.util.OrderedHashMap;
import wfc.service.xml.XMLHelper;

public class EFormData implements Serializable{

	public String eFormID=null;
	public int eFormVer=0;	
	public String eFormDataID=null;
	public OrderedHashMap itemMap=new OrderedHashMap();
	public OrderedHashMap attachmentMap=new OrderedHashMap();

	public ArrayList actionList=new ArrayList();
	public HashMap otherParamMap=new HashMap();

	
	/**
	 * Leaves every field at its default so a subclass such as EFormDataFrame can fill them from
	 * another source.
	 */
	protected EFormData(){
	}

	/**
	 * The stream must hold a root element whose version attribute parses as an int, or
	 * Integer.parseInt throws NumberFormatException; this constructor closes the stream itself.
	 */
	public EFormData(InputStream is){
		Document doc=XMLHelper.getDoc(is);
		try {
			// A failed close is only logged, because the document has already been parsed by then.
			is.close();
		} catch (IOException ex) {
			Log.warn(ex);
		}
		Element formdataElement=doc.getDocumentElement();
		eFormID=formdataElement.getAttribute("formid");
		eFormVer=Integer.parseInt(formdataElement.getAttribute("version"));
		// A missing dataid gets a new random UUID, so data read without an id still ends up with
		// an id of its own.
		if (formdataElement.hasAttribute("dataid")){
			eFormDataID=formdataElement.getAttribute("dataid");
		}
		else{
			eFormDataID=UUID.randomUUID().toString();
		}
		NodeList nl=XMLHelper.selectNodeList(formdataElement,"*[not(@code)]");
		for (int i=0;i<nl.getLength();i++){
			Element element=(Element)nl.item(i);
			EFormDataItem item=null;
			// Only the exact string "true" marks an item nil; such an item keeps nil=true and
			// value "".
			if ("true".equals(element.getAttribute("xsi:nil"))){
				item=new EFormDataItem(element.getNodeName());
			}
			else{
				String ownText=XMLHelper.getOwnText(element);
				// A null own text becomes "", so a non-nil item never holds a null value.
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
			EFormDataAttachment attachment=null;
			// Without a filename the attachment is built as nil and keeps only its code; with one,
			// size must also parse as an int.
			if (!element.hasAttribute("filename")){
				attachment=new EFormDataAttachment(element.getNodeName(),element.getAttribute("code"));
			}
			else{
				attachment=new EFormDataAttachment(element.getNodeName(),element.getAttribute("code"),element.getAttribute("filename"),Integer.parseInt(element.getAttribute("size")));
			}
			attachmentMap.put(element.getNodeName(),attachment);
		}
	}


	/**
	 * Writes, in this order: the root attributes, one empty-valued attribute per action, the
	 * otherParamMap entries, the items, then the attachments. For example, actionList ["submit"]
	 * gives submit="" on the root.
	 */
	public InputStream toXMLStream(){
		Document doc=XMLHelper.newDoc();
		Element formdataElement=doc.createElement("formdata");
		formdataElement.setAttribute("formid",eFormID);
		formdataElement.setAttribute("version",String.valueOf(eFormVer));
		formdataElement.setAttribute("dataid",eFormDataID);
		for (int i=0;i<actionList.size();i++){
			String action=(String)actionList.get(i);
			// The check ignores case, so "DataID" is rejected too; the throw means no stream is
			// returned.
			if ("formid".equalsIgnoreCase(action) || "version".equalsIgnoreCase(action) || "dataid".equalsIgnoreCase(action)){
				String errorInfo="action 不能与 formid,version,dataid 重名";
				throw new EFormKeywordConflictException(errorInfo);
			}
			formdataElement.setAttribute(action,"");
		}
		// Keys and values are cast to String; HashMap gives no fixed order. Each key is checked
		// against the reserved names and then against every action, both ignoring case.
		Iterator it=otherParamMap.entrySet().iterator();
		while (it.hasNext()){
			Map.Entry entry=(Map.Entry)it.next();
			String key=(String)entry.getKey();
			String value=(String)entry.getValue();
			if ("formid".equalsIgnoreCase(key) || "version".equalsIgnoreCase(key) || "dataid".equalsIgnoreCase(key)){
				String errorInfo="otherParam 不能与 formid,version,dataid 重名";
				throw new EFormKeywordConflictException(errorInfo);
			}
			for (int i=0;i<actionList.size();i++){
				String action=(String)actionList.get(i);
				if (action.equalsIgnoreCase(key)){
					StringBuffer errorInfo=new StringBuffer();
					errorInfo.append("otherParam 不能与 action[").append(action).append("] 重名");
					throw new EFormKeywordConflictException(String.valueOf(errorInfo));
				}
			}
			formdataElement.setAttribute(key,value);
		}
		// Items and attachments are read by index from the ordered maps. Non-nil values go into
		// CDATA, while nil items get empty text.
		for (int i=0;i<itemMap.size();i++){
			EFormDataItem item=(EFormDataItem)itemMap.getValue(i);
			Element element=doc.createElement(item.name);
			element.setAttribute("op",String.valueOf(item.op));
			if (item.nil){
				XMLHelper.setOwnText(element,"");
			}
			else{
				XMLHelper.setOwnCDATASection(element,item.value);
			}
			formdataElement.appendChild(element);
		}
		for (int i=0;i<attachmentMap.size();i++){
			EFormDataAttachment attachment=(EFormDataAttachment)attachmentMap.getValue(i);
			Element element=doc.createElement(attachment.name);
			// A nil attachment gets only its op attribute, with no code; the standard form below
			// always writes the code.
			if (!attachment.nil){
				element.setAttribute("code",attachment.code);
				element.setAttribute("filename",attachment.filename);
				element.setAttribute("size",String.valueOf(attachment.size));
			}
			element.setAttribute("op",String.valueOf(attachment.op));
			formdataElement.appendChild(element);
		}
		doc.appendChild(formdataElement);
		return new ByteArrayInputStream(XMLHelper.genXML(doc,"UTF-8"));
	}

	/**
	 * Declares the xsi namespace so that xsi:nil is well formed, and leaves out op, actions and
	 * otherParamMap. Its layout matches what the stream constructor parses: nil items come back
	 * nil, and attachments without a filename come back nil.
	 */
	public InputStream toStandardXMLStream(){
		Document doc=XMLHelper.newDoc();
		Element formdataElement=doc.createElement("formdata");
		formdataElement.setAttribute("xmlns:xsi","http://www.w3.org/2001/XMLSchema-instance");
		formdataElement.setAttribute("formid",eFormID);
		formdataElement.setAttribute("version",String.valueOf(eFormVer));
		formdataElement.setAttribute("dataid",eFormDataID);
		for (int i=0;i<itemMap.size();i++){
			EFormDataItem item=(EFormDataItem)itemMap.getValue(i);
			Element element=doc.createElement(item.name);
			if (item.nil){
				element.setAttribute("xsi:nil","true");
			}
			else{
				XMLHelper.setOwnCDATASection(element,item.value);
			}
			formdataElement.appendChild(element);
		}
		for (int i=0;i<attachmentMap.size();i++){
			EFormDataAttachment attachment=(EFormDataAttachment)attachmentMap.getValue(i);
			Element element=doc.createElement(attachment.name);
			element.setAttribute("code",attachment.code);
			if (!attachment.nil){
				element.setAttribute("filename",attachment.filename);
				element.setAttribute("size",String.valueOf(attachment.size));
			}
			formdataElement.appendChild(element);
		}
		doc.appendChild(formdataElement);
		return new ByteArrayInputStream(XMLHelper.genXML(doc,"UTF-8"));
	}


	/**
	 * Builds a multi-line text dump with one tab-indented line per action, parameter, item and
	 * attachment.
	 */
	public String toString(){
		StringBuffer sb=new StringBuffer();
		sb.append("\n");
		sb.append("$$$$$$$$$$ EFormData $$$$$$$$$$").append("\n");
		sb.append("eFormID         : ").append(eFormID).append("\n");
		sb.append("eFormVer        : ").append(eFormVer).append("\n");
		sb.append("eFormDataID     : ").append(eFormDataID).append("\n");
		sb.append("eFormAction     :").append("\n");
		for (int i=0;i<actionList.size();i++){
			String action=(String)actionList.get(i);
			sb.append("\t").append(action).append("\n");
		}
		sb.append("otherParam      :").append("\n");
		Iterator it=otherParamMap.entrySet().iterator();
		while (it.hasNext()){
			Map.Entry entry=(Map.Entry)it.next();
			String key=(String)entry.getKey();
			String value=(String)entry.getValue();
			sb.append("\t").append(key).append(" = ").append(value).append("\n");
		}
		sb.append("eFormItem       :").append("\n");
		for (int i=0;i<itemMap.size();i++){
			EFormDataItem item=(EFormDataItem)itemMap.getValue(i);
			sb.append("\t").append(item.toString()).append("\n");
		}
		sb.append("eFormAttachment :").append("\n");
		for (int i=0;i<attachmentMap.size();i++){
			EFormDataAttachment attachment=(EFormDataAttachment)attachmentMap.getValue(i);
			sb.append("\t").append(attachment.toString()).append("\n");
		}
		return new String(sb);

	}

}
