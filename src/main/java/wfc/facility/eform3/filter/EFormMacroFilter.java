/*
 * Replaces item values written as ~name~ with the current date or one of its parts, formatted in
 * the server's default time zone. The name between the tildes is looked up in a table that
 * getMacroValue builds on every call; subclasses can override getMacroValue, while filter itself
 * is final.
 */
package wfc.facility.eform3.filter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import wfc.facility.eform3.data.EFormData;
import wfc.facility.eform3.data.EFormDataItem;

public class EFormMacroFilter implements EFormFilter {

	private HttpServletRequest request;
	
	public EFormMacroFilter(HttpServletRequest request) {
		this.request = request;
	}
	
	public final EFormData filter(EFormData data) {
		for( int i=0; i<data.itemMap.size(); i++) {
			EFormDataItem item = (EFormDataItem)data.itemMap.getValue(i);
			// length()>1 stops a lone ~ from matching; ~~ gives an empty key, and that key or any
			// unknown name such as ~week~ sets the value to null because Properties.getProperty
			// returns null.
			if(item.value!=null && item.value.length()>1 &&
			   item.value.startsWith("~") && item.value.endsWith("~")) {
				String key = item.value.substring(1, item.value.length() - 1);
				item.value = getMacroValue(key);
			}
		}
		return data;
	}
	
	protected String getMacroValue(String macroName) {
		Properties p = new Properties();
		p.setProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		p.setProperty("year", new SimpleDateFormat("yyyy").format(new Date()));
		p.setProperty("month", new SimpleDateFormat("MM").format(new Date()));
		p.setProperty("day", new SimpleDateFormat("dd").format(new Date()));

		return p.getProperty(macroName);
	}

}
