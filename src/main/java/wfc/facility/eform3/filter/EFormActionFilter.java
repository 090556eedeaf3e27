/*
 * Appends each configured action name to the data's actionList in array order, leaves the data
 * untouched when the array is null, and returns the same object.
 */
package wfc.facility.eform3.filter;

import wfc.facility.eform3.data.EFormData;

public class EFormActionFilter implements EFormFilter {

	private String[] action = null;
	public EFormActionFilter(String[] _action) {
		this.action = _action;
	}
	public EFormData filter(EFormData data) {
		if(action!=null) {
			for(int i=0; i<action.length; i++) {
				data.actionList.add(action[i]);
			}
			return data;
		} else 
			return data;
	}
}
