/*
 * Stand-in for the maker's wfc.service.xml.XSLTransformer, which no registry serves: the JDK's
 * XSLT.
 */
package wfc.service.xml;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XSLTransformer {
	public static byte[] transform(InputStream xml, InputStream xslt) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			TransformerFactory.newInstance().newTransformer(new StreamSource(xslt))
					.transform(new StreamSource(xml), new StreamResult(baos));
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex);
		}
		return baos.toByteArray();
	}
}
