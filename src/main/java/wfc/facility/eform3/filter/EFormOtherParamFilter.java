/*
 * Goes over the key array fixed at construction on every call; each attribute is cast to String,
 * so a non-String attribute throws ClassCastException, and an absent attribute is put as null.
 */
package wfc.facility.eform3.filter;

import javax.servlet.http.HttpSession;

import wfc.facility.eform3.data.EFormData;

/**
 * 从HTTP Session中按指定的参数名取值，放入otherParamMap。参数名需要手工传递。
 */

public class EFormOtherParamFilter implements EFormFilter {

	private HttpSession session;
	private String[] otherParamKey;
	
	public EFormOtherParamFilter(HttpSession session, String[] otherParamKey) {
		this.session = session;
		this.otherParamKey = otherParamKey;
	}

	public EFormData filter(EFormData data) {
		for( int i=0; i<otherParamKey.length; i++) {
			String value = (String) session.getAttribute(otherParamKey[i]);
			data.otherParamMap.put(otherParamKey[i], value);
		}
		return data;
	}

}
