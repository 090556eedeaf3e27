package wfc.facility.eform3.eform;

import java.io.InputStream;
import java.io.Serializable;

/**
 * 电子表单助手。每个电子表单的资源都用ID和Version来标识。
 */

public interface EFormHelper extends Serializable {
	/**
	 * 注册电子表单资源，并返回电子表单实例
	 */
	public EForm registerEForm(String eformID, int version, InputStream eformDefinition);

	/**
	 * 获取电子表单实例(根据ID和版本)
	 */
	public EForm getEForm(String eformID, int version);

	/**
	 * 获取全部电子表单ID
	 */
	public String[] getAllEFormID();
	
	/**
	 * 获取某电子表单的全部版本号
	 */
	public int[] getEFormAllVersion(String eformID);
	
	/**
	 * 获取某电子表单的最新版本号
	 */
	public int getEFormLatestVersion(String eformID);
	
	/**
	 * 卸载电子表单
	 */
	public boolean unregisterEForm(String eformID, int version);

	/**
	 * 取主文档的样式定义
	 */
	public InputStream getMainEFormXSLT();

	/**
	 * 取附件样式定义
	 */
	public InputStream getAttachmentEFormXSLT();

	/**
	 * 取角色权限类型
	 */
	public int getRoleDefaultOp();
}
