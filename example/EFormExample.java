import java.io.File;
import java.io.FileInputStream;

import wfc.facility.eform3.base.BaseEFormHelper;
import wfc.facility.eform3.data.EFormData;
import wfc.facility.eform3.data.EFormDataItem;
import wfc.facility.eform3.eform.EForm;
import wfc.facility.eform3.eform.EFormUtil;
import wfc.facility.eform3.filter.EFormMacroFilter;

/**
 * Registers a form template zip under eform.path, fills a record of it, validates and saves it
 * (with the picture given as its photo attachment), lists the saved records and prints the
 * record's main HTML.
 */
public class EFormExample {
	public static void main(String[] args) throws Exception {
		BaseEFormHelper helper = new BaseEFormHelper();
		EForm eForm = helper.registerEForm("leave.apply", 1, new FileInputStream(args[0]));

		EFormData data = eForm.getEFormData(null);
		data = new EFormMacroFilter(null).filter(data);
		((EFormDataItem) data.itemMap.get("applicant")).value = "Li Lei";
		((EFormDataItem) data.itemMap.get("reason")).value = "family visit";

		System.out.println("valid: " + EFormUtil.validateEFormData(helper, data));
		String id = eForm.setEFormData(data);
		if (args.length > 1) {
			File photo = new File(args[1]);
			eForm.setEFormDataAttachment(data, "photo", new FileInputStream(photo), photo.getName(), (int) photo.length());
		}
		System.out.println("saved: " + id);
		System.out.println("records: " + eForm.queryEFormData(null));
		System.out.println(EFormUtil.getMainHTML(helper, data));
	}
}
