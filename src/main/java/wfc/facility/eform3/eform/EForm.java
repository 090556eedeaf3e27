package wfc.facility.eform3.eform;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

import org.w3c.dom.Document;

import wfc.facility.eform3.data.EFormData;

/**
 * 电子表单接口
 */

public interface EForm extends Serializable {
	/**
	 * 获取电子表单缺省数据XML
	 */
	public InputStream getEFormDefaultDataXML();

	/**
	 * 设置电子表单缺省数据XML
	 */
	public boolean setEFormDefaultDataXML(Document dataXML);
	
	/**
	 * 获取电子表单数据XSD
	 */
	public InputStream getEFormDataXSD();
	
	/**
	 * 设置电子表单数据XSD
	 */
	public boolean setEFormDataXSD(Document dataXSD);
	
	/**
	 * 获取电子表单布局XSLT
	 */
	public InputStream getEFormLayoutXSLT();
	
	/**
	 * 设置电子表单布局XLST
	 */
	public boolean setEFormLayoutXLST(Document layoutXSLT);
	
	/**
	 * 获取电子表单角色XML
	 */
	public InputStream getEFormRoleXML();
	
	/**
	 * 设置电子表单角色XML
	 */
	public boolean setEFormRoleXML(Document roleXML);
	
	/**
	 * 获取电子表单背景图像
	 */
	public InputStream getEFormBackgroundImage(String filename);
	
	/**
	 * 获取电子表单数据(根据ID)
	 */
	public EFormData getEFormData(String eFormDataID);
	
	/**
	 * 获取电子表单数据附件(根据附件名称)
	 */
	public InputStream getEFormDataAttachment(String eFormDataID, String attachmentName);
	
	/**
	 * 保存电子表单数据
	 */
	public String setEFormData(EFormData eFormData);
	
	/**
	 * 保存电子表单数据附件
	 */
	public String setEFormDataAttachment(EFormData eFormData, String attachmentName, InputStream attachmentStream, String attachmentFileName, int attachmentSize);
	
	/**
	 * 删除电子表单数据附件
	 */
	public String removeEFormDataAttachment(EFormData eFormData, String attachmentName);
	
	/**
	 * 删除电子表单数据（根据ID）
	 */ 
	public String removeEFormData(String eFormDataID);
	
	/**
	 * 查询电子表单数据 
	 */
	public List queryEFormData(String queryCondition);
}
