/*
 * Contract for one step that transforms form data and returns the result.
 */
package wfc.facility.eform3.filter;

import wfc.facility.eform3.data.EFormData;

public interface EFormFilter {
	public EFormData filter(EFormData data);
}
