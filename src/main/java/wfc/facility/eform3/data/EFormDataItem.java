/*
 * Holds one named field value with a nil flag and an op code. The one-argument constructor marks
 * the item nil and leaves value as "".
 */
package wfc.facility.eform3.data;

import java.io.Serializable;

import wfc.facility.eform3.eform.EFormConst;

public class EFormDataItem implements Serializable{

	public boolean nil=false;
	public String name="";
	public String value="";
	public int op=EFormConst.OP_WRITE;

	public EFormDataItem(String name){
		this.nil=true;
		this.name=name;
	}
	
	public EFormDataItem(String name, String value){
		this.name=name;
		this.value=value;
	}

	/**
	 * This is the only constructor that sets op; the others keep EFormConst.OP_WRITE.
	 */
	public EFormDataItem(String name, String value, int op){
		this.name=name;
		this.value=value;
		this.op=op;
	}

	/**
	 * A nil item shows <null> in place of its value.
	 */
	public String toString(){
		if (this.nil){
			return new StringBuffer().append("[").append(name).append(", <null>, ").append(op).append("]").toString();
		}
		else{
			return new StringBuffer().append("[").append(this.name).append(", ").append(this.value).append(", ").append(this.op).append("]").toString();
		}
	}

}
