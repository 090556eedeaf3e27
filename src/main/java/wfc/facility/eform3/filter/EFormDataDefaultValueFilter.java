/*
 * Fills blank writable items from the form's default data. The form is fetched through the helper,
 * its default data XML is parsed into a separate EFormData, and each item whose value is null or
 * empty and whose op equals OP_WRITE takes the value of the default item with the same name.
 */
package wfc.facility.eform3.filter;

import wfc.facility.eform3.data.EFormData;
import wfc.facility.eform3.data.EFormDataItem;
import wfc.facility.eform3.eform.EForm;
import wfc.facility.eform3.eform.EFormConst;
import wfc.facility.eform3.eform.EFormHelper;

public class EFormDataDefaultValueFilter implements EFormFilter{
	EFormHelper eFormHelper;
	
	public EFormDataDefaultValueFilter(EFormHelper eFormHelper) {
		this.eFormHelper = eFormHelper;
	}
	
	public EFormData filter(EFormData data) {
		EForm eForm = eFormHelper.getEForm(data.eFormID, data.eFormVer);
		EFormData defaultEFormData = new EFormData(eForm.getEFormDefaultDataXML());
		for(int i=0; i<data.itemMap.size(); i++) {
			EFormDataItem dataItem = (EFormDataItem)data.itemMap.getValue(i);
			if((dataItem.value==null || "".equals(dataItem.value)) && dataItem.op==EFormConst.OP_WRITE) {
				// Each such item name must be present in the default data, because the looked-up
				// item is dereferenced directly.
				EFormDataItem defaultDataItem = (EFormDataItem)defaultEFormData.itemMap.get(dataItem.name);
				dataItem.value = defaultDataItem.value;
			}
		}
		return data;
	}
	
}
