/*
 * Factory whose getEForm returns a new EForm2DB bound to the given form ID and version.
 */
package wfc.facility.eform3.eform2db;

import wfc.facility.eform3.base.BaseEFormHelper;
import wfc.facility.eform3.eform.EForm;

public class EForm2DBHelper extends BaseEFormHelper{

	public EForm getEForm(String eFormID, int eFormVer) {

		return new EForm2DB(eFormID, eFormVer);
	}

}
