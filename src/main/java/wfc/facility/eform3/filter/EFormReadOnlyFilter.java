/*
 * Forces every item and every attachment to OP_READ, replacing whatever op earlier filters set, so
 * later steps see the whole form as read-only; it changes and returns the same object.
 */
package wfc.facility.eform3.filter;

import wfc.facility.eform3.data.EFormData;
import wfc.facility.eform3.data.EFormDataAttachment;
import wfc.facility.eform3.data.EFormDataItem;
import wfc.facility.eform3.eform.EFormConst;

public class EFormReadOnlyFilter implements EFormFilter{

	public EFormData filter(EFormData data) {
		for( int i=0; i<data.itemMap.size(); i++) {
			EFormDataItem item = (EFormDataItem)data.itemMap.getValue(i);
			item.op = EFormConst.OP_READ;
		}
		for( int i=0; i<data.attachmentMap.size(); i++) {
			EFormDataAttachment attachment = (EFormDataAttachment)data.attachmentMap.getValue(i);
			attachment.op = EFormConst.OP_READ;
		}
		return data;
	}
}
