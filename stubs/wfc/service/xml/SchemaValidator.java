/*
 * Stand-in for the maker's wfc.service.xml.SchemaValidator, which no registry serves: the JDK's
 * schema validation; false, and logged, when the XML breaks the schema.
 */
package wfc.service.xml;

import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import wfc.service.log.Log;

public class SchemaValidator {
	public static boolean validate(InputStream xml, InputStream xsd) {
		try {
			SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new StreamSource(xsd))
					.newValidator().validate(new StreamSource(xml));
			return true;
		} catch (Exception ex) {
			Log.warn(ex);
			return false;
		}
	}
}
