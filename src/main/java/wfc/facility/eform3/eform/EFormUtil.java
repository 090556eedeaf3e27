/*
 * Turns stored form data into layout information, HTML, or a schema check. Each path serialises
 * the EFormData to XML, fetches the EForm for the data's form ID and version from the EFormHelper,
 * and runs the data through that form's layout XSLT. The layout result is then either parsed into
 * an EFormLayoutInfo or transformed again with a main or attachment XSLT into HTML. Validation
 * instead checks the standard XML form of the data against the form's XSD, and close failures on
 * any stream are only logged.
 */
package wfc.facility.eform3.eform;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import wfc.facility.eform3.data.EFormData;
import wfc.service.log.Log;
import wfc.service.util.CloneHelper;
import wfc.service.xml.SchemaValidator;
import wfc.service.xml.XMLHelper;
import wfc.service.xml.XSLTransformer;

/**
 * 电子表单工具
 */

public class EFormUtil {
	/**
	 * 获取电子表单布局信息
	 */
	public static EFormLayoutInfo getEFormLayoutInfo(EFormHelper eFormHelper, EFormData eFormData) {

		/**
		 * Step 1: 转XML数据
		 */

		InputStream eFormDataXML = eFormData.toXMLStream();

		/**
		 * Step 2: 得到XSL资源
		 */

		EForm eForm = eFormHelper.getEForm(eFormData.eFormID, eFormData.eFormVer);

		/**
		 * Step 3: XSL变换，取得电子表单布局XML
		 */

		InputStream eFormLayoutXSLT = eForm.getEFormLayoutXSLT();
		// Running the data XML through the form's layout XSLT gives the layout XML as bytes, which
		// is parsed below.
		byte[] by = XSLTransformer.transform(eFormDataXML, eFormLayoutXSLT);
		try {
			eFormDataXML.close();
			eFormLayoutXSLT.close();
		} catch (IOException ex) {
			Log.warn(ex);
		}

		/**
		 * Step 4: 提取布局信息
		 */

		InputStream eFormXML = new ByteArrayInputStream(by);
		EFormLayoutInfo info = new EFormLayoutInfo();

		Document doc = XMLHelper.getDoc(eFormXML);
		Element formElement = doc.getDocumentElement();
		// Root attributes must hold decimal integers, or parseInt throws; the colour is hex
		// without a prefix, so "FF0000" decodes to red 255, green 0, blue 0.
		info.bgWidth = Integer.parseInt(formElement.getAttribute("width"));
		info.bgHeight = Integer.parseInt(formElement.getAttribute("height"));
		info.bgColor = Color.decode("0x" + formElement.getAttribute("backgroundcolor"));

		// Finds page elements at any depth in document order; their count sizes the page array,
		// which replaces the default single page.
		NodeList pageList = formElement.getElementsByTagName("page");

		info.page = new EFormLayoutInfo.Page[pageList.getLength()];
		for (int i = 0; i < pageList.getLength(); i++) {
			info.page[i] = new EFormLayoutInfo.Page();
			Element pageElement = (Element) pageList.item(i);

			Element backgroundElement = XMLHelper.getChildElementByTagName(pageElement, "background");
			if (backgroundElement != null) {
				info.page[i].bgImageFilename = backgroundElement.getAttribute("filename");
			} else {
				info.page[i].bgImageFilename = null;
			}

			Element commonsetElement = XMLHelper.getChildElementByTagName(pageElement, "commonset");

			ArrayList al = new ArrayList();
			// Each element returned for commonset becomes zero, one or several components,
			// collected in al in document order.
			Element[] element = XMLHelper.getChildElements(commonsetElement);
			for (int j = 0; j < element.length; j++) {
				EFormLayoutInfo.Component component = new EFormLayoutInfo.Component();
				component.left = Integer.parseInt(element[j].getAttribute("left"));
				component.top = Integer.parseInt(element[j].getAttribute("top"));
				component.width = Integer.parseInt(element[j].getAttribute("width"));

				// 组件可能没有height属性
				if (element[j].getAttributeNode("height") != null) {
					component.height = Integer.parseInt(element[j].getAttribute("height"));
				}

				if ("image".equals(element[j].getNodeName())) { // 专由IMAGE用的属性分析
					// Image elements without an exist attribute produce no component; present ones
					// carry their id as attachmentName.
					if (element[j].hasAttribute("exist")) { // 只返回存在的图像组件
						component.type = EFormLayoutInfo.IMAGE;
						component.attachmentName = element[j].getAttribute("id");
						al.add(component);
					}
				} else { // 文本(或下拉框)，或检查(或单选)框处理
					String fontFamily = element[j].getAttribute("font");
					int fontStyle = Font.PLAIN;
					if (element[j].getAttribute("isbold").equals("Y")) {
						fontStyle += Font.BOLD;
					}
					if (element[j].getAttribute("isitalic").equals("Y")) {
						fontStyle += Font.ITALIC;
					}
					String fontSize = element[j].getAttribute("fontsize");
					// The XML size is enlarged by 4, so fontsize "10" yields a 14 point font.
					component.font = new Font(fontFamily, fontStyle, Integer.parseInt(fontSize) + 4);
					component.fontColor = Color.decode("0x" + element[j].getAttribute("fontcolor"));

					// Element names are compared ignoring case for every kind except select, which
					// must be lowercase.
					String name = element[j].getNodeName();

					// LABEL, TEXT, TEXTAREA
					if (name.equalsIgnoreCase("label") || name.equalsIgnoreCase("text")
							|| name.equalsIgnoreCase("textarea")) {
						component.type = EFormLayoutInfo.TEXT;
						String ownText = XMLHelper.getOwnText(element[j]);

						// Elements without own text get an empty string, keeping text non-null.
						if (ownText == null) {
							ownText = "";
						}
						component.text = ownText;
						al.add(component);

						continue;
					}

					// CHECKBOX
					if (name.equalsIgnoreCase("checkbox")) {
						component.type = EFormLayoutInfo.RADIO;
						// The option element found under the checkbox supplies its label and
						// checked state.
						Element optionElement = XMLHelper.getChildElementByTagName(element[j], "option");
						component.text = optionElement.getAttribute("name");
						if ((optionElement.getAttributeNode("selected") != null)
								&& optionElement.getAttribute("selected").equals("Y")) {
							component.selected = true;
						} else {
							component.selected = false;
						}
						al.add(component);
					}

					// RADIO
					if (name.equalsIgnoreCase("radio")) {
						component.type = EFormLayoutInfo.RADIO;
						NodeList optionList = element[j].getElementsByTagName("option");
						// Each option becomes its own component, deep-cloned so font and colour
						// objects are not shared, placed at the option's own position; the radio
						// element itself is not added.
						for (int k = 0; k < optionList.getLength(); k++) {
							Element optionElement = (Element) optionList.item(k);

							EFormLayoutInfo.Component componentClone = (EFormLayoutInfo.Component) CloneHelper
									.deepClone(component);
							componentClone.text = optionElement.getAttribute("name");
							componentClone.left = Integer.parseInt(optionElement.getAttribute("left"));
							componentClone.top = Integer.parseInt(optionElement.getAttribute("top"));
							if ((optionElement.getAttributeNode("selected") != null)
									&& optionElement.getAttribute("selected").equals("Y")) {
								componentClone.selected = true;
							} else {
								componentClone.selected = false;
							}
							al.add(componentClone);
						}
						continue;
					}

					// SELECT
					if (name.equals("select")) {
						component.type = EFormLayoutInfo.TEXT;
						NodeList optionList = element[j].getElementsByTagName("option");
						// Only the first option marked selected="Y" is shown as text; with none
						// selected the select yields no component.
						for (int k = 0; k < optionList.getLength(); k++) {
							Element optionElement = (Element) optionList.item(k);
							if ((optionElement.getAttributeNode("selected") != null)
									&& optionElement.getAttribute("selected").equals("Y")) {
								component.text = optionElement.getAttribute("name");
								al.add(component);
								break;
							}
						}
						continue;
					}
				}
			}

			// Copies the list into the page's array, keeping order.
			info.page[i].component = new EFormLayoutInfo.Component[al.size()];
			for (int j = 0; j < info.page[i].component.length; j++) {
				info.page[i].component[j] = (EFormLayoutInfo.Component) al.get(j);
			}
		}

		return info;
	}

	// 获取主文档或附件HTML文档
	private static String getHTML(EFormHelper eFormHelper, EFormData eFormData, InputStream eFormXSLT) {
		/**
		 * Step 1: 转XML数据
		 */

		InputStream eFormDataXML = eFormData.toXMLStream();
		EForm eForm = eFormHelper.getEForm(eFormData.eFormID, eFormData.eFormVer);

		/**
		 * Step 2: XSL变换，取得电子表单布局XML
		 */

		InputStream eFormLayoutXSLT = eForm.getEFormLayoutXSLT();
		// Same layout transform as in getEFormLayoutInfo.
		byte[] by = XSLTransformer.transform(eFormDataXML, eFormLayoutXSLT);
		try {
			eFormDataXML.close();
			eFormLayoutXSLT.close();
		} catch (IOException ex) {
			Log.warn(ex);
		}

		/**
		 * Step 3: XSL变换，生成HTML文本
		 */

		InputStream eFormXML = new ByteArrayInputStream(by);
		// The layout XML is transformed again with the caller's XSLT; that stream is closed here,
		// so callers must not reuse it.
		byte[] html = XSLTransformer.transform(eFormXML, eFormXSLT);
		try {
			eFormXML.close();
			eFormXSLT.close();
		} catch (IOException ex) {
			Log.warn(ex);
		}
		try {
			// The HTML bytes are decoded as UTF-8; null is returned only if that charset is
			// reported unsupported.
			return new String(html, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			Log.error(ex);
			return null;
		}
	}

	// 获取主文档HTML文档
	public static String getMainHTML(EFormHelper eFormHelper, EFormData eFormData) {
		// Passes the helper's main-document XSLT; getAttachmentHTML differs only in fetching the
		// attachment XSLT.
		InputStream eFormXSLT = eFormHelper.getMainEFormXSLT();
		return getHTML(eFormHelper, eFormData, eFormXSLT);
	}

	// 获取附件HTML文档
	public static String getAttachmentHTML(EFormHelper eFormHelper, EFormData eFormData) {
		InputStream eFormXSLT = eFormHelper.getAttachmentEFormXSLT();
		return getHTML(eFormHelper, eFormData, eFormXSLT);
	}
	
	/** 
	 * 验证电子数据XML
	 */ 
	public static boolean validateEFormData(EFormHelper eFormHelper, EFormData eFormData){
		// Validation uses toStandardXMLStream rather than the toXMLStream fed to the layout
		// transform.
		InputStream eFormDataXML = eFormData.toStandardXMLStream();
		EForm eForm = eFormHelper.getEForm(eFormData.eFormID, eFormData.eFormVer);
		InputStream eFormDataXSD = eForm.getEFormDataXSD();
		// The result is taken before closing, so a close failure is only logged and does not
		// change it.
		boolean result = SchemaValidator.validate(eFormDataXML, eFormDataXSD);
		try {
			eFormDataXML.close();
			eFormDataXSD.close();
		} catch (IOException ex) {
			Log.warn(ex);
		}
		return result;
	}
}
