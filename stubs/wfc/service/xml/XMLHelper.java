/*
 * Stand-in for the maker's wfc.service.xml.XMLHelper, which no registry serves: namespace-aware
 * parsing, XPath (a prefix resolves through the document's own declarations), own text and child
 * elements, and serialisation, all on the JDK's javax.xml.
 */
package wfc.service.xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLHelper {
	private static DocumentBuilder newBuilder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder();
	}

	public static Document getDoc(InputStream is) {
		try {
			return newBuilder().parse(is);
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	public static Document newDoc() {
		try {
			return newBuilder().newDocument();
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static Object select(final Node node, String path, javax.xml.namespace.QName type) {
		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(new NamespaceContext() {
			public String getNamespaceURI(String prefix) {
				return node.lookupNamespaceURI(prefix);
			}

			public String getPrefix(String uri) {
				return node.lookupPrefix(uri);
			}

			public Iterator getPrefixes(String uri) {
				return null;
			}
		});
		try {
			return xpath.evaluate(path, node, type);
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	public static NodeList selectNodeList(Node node, String path) {
		return (NodeList) select(node, path, XPathConstants.NODESET);
	}

	public static Node selectSingleNode(Node node, String path) {
		return (Node) select(node, path, XPathConstants.NODE);
	}

	public static String getOwnText(Element element) {
		StringBuffer sb = null;
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb = (sb == null) ? new StringBuffer() : sb;
				sb.append(child.getNodeValue());
			}
		}
		return (sb == null) ? null : sb.toString();
	}

	private static void removeOwnText(Element element) {
		Node child = element.getFirstChild();
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				element.removeChild(child);
			}
			child = next;
		}
	}

	public static void setOwnText(Element element, String text) {
		removeOwnText(element);
		element.appendChild(element.getOwnerDocument().createTextNode(text == null ? "" : text));
	}

	public static void setOwnCDATASection(Element element, String text) {
		removeOwnText(element);
		element.appendChild(element.getOwnerDocument().createCDATASection(text == null ? "" : text));
	}

	public static Element getChildElementByTagName(Element element, String name) {
		Element[] children = getChildElements(element);
		for (int i = 0; i < children.length; i++) {
			if (children[i].getNodeName().equals(name)) {
				return children[i];
			}
		}
		return null;
	}

	public static Element[] getChildElements(Element element) {
		ArrayList list = new ArrayList();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				list.add(child);
			}
		}
		return (Element[]) list.toArray(new Element[list.size()]);
	}

	private static void write(Document doc, Result result, String encoding) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
			transformer.transform(new DOMSource(doc), result);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	public static byte[] genXML(Document doc, String encoding) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		write(doc, new StreamResult(baos), encoding);
		return baos.toByteArray();
	}

	public static void genXML(Document doc, String path, String encoding) {
		write(doc, new StreamResult(new File(path)), encoding);
	}
}
