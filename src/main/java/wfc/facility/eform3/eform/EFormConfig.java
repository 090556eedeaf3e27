/*
 * Reads form settings through Config: a missing form path raises EFormConfigItemMissingException,
 * while a missing default role operation falls back to OP_WRITE.
 */
package wfc.facility.eform3.eform;

import wfc.facility.eform3.exception.EFormConfigItemMissingException;
import wfc.service.config.Config;

/**
 * 电子表单配置信息
 */ 

public class EFormConfig {
	/**
	 * 取表单定义文件路径
	 */ 
	
	public static String getEFormPath(){
		String eformPath = Config.get("eform.path");
		if(eformPath != null){
			return eformPath;
		}
		else{
			throw new EFormConfigItemMissingException("eform.path");
		}
	}
	
	/**
	 * 取角色权限类型
	 */
	
	public static int getEFormDefaultOp(){
		String eformOp = Config.get("eform.default.op");
		if(eformOp != null){
			// A non-numeric setting makes parseInt throw NumberFormatException.
			return Integer.parseInt(eformOp);
		}
		else{
			return EFormConst.OP_WRITE;
		}	
	}
}
