/*
 * Copies request parameters onto items of the same name whose op is OP_WRITE. An absent parameter
 * leaves the item alone, an empty one sets its value to null, and any other value is stored with
 * nil set to false; items with any other op are never changed.
 */
package wfc.facility.eform3.filter;

import javax.servlet.http.HttpServletRequest;

import wfc.facility.eform3.data.EFormData;
import wfc.facility.eform3.data.EFormDataItem;
import wfc.facility.eform3.eform.EFormConst;

public class EFormDataRequestValueFilter implements EFormFilter {

	private HttpServletRequest request;
	
	public EFormDataRequestValueFilter(HttpServletRequest request) {
		this.request = request;
	}
	
	public EFormData filter(EFormData data) {
		for( int i=0; i<data.itemMap.size(); i++) {
			EFormDataItem item = (EFormDataItem)data.itemMap.getValue(i);
			String value = request.getParameter(item.name);
			if(value!=null && item.op==EFormConst.OP_WRITE) {
				if("".equals(value)) {
					item.value = null;
				} else {
					item.nil = false;
					item.value = value;
				}
				data.itemMap.put(item.name, item);
			}
		}
		return data;
	}

}
