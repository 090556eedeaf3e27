/*
 * Holds one named attachment entry: a code and, unless it is nil, a filename and size, plus an op
 * that defaults to EFormConst.OP_WRITE.
 */
package wfc.facility.eform3.data;

import java.io.Serializable;

import wfc.facility.eform3.eform.EFormConst;

public class EFormDataAttachment implements Serializable{

	public boolean nil=false;
	public String name=null;
	public String code=null;
	public String filename=null;
	public int size=0; 	
	public int op=EFormConst.OP_WRITE;

	/**
	 * Marks the entry nil, which leaves filename null and size 0.
	 */
	public EFormDataAttachment(String name, String code){
		this.nil=true;
		this.name=name;
		this.code=code;
	}
	
	public EFormDataAttachment(String name, String code, String filename, int size){
		this.name=name;
		this.code=code;
		this.filename=filename;
		this.size=size;
	}

	/**
	 * This is the only constructor that sets op; the others keep OP_WRITE.
	 */
	public EFormDataAttachment(String name, String code, String filename, int size, int op){
		this.name=name;
		this.code=code;
		this.filename=filename;
		this.size=size;
		this.op=op;
	}

	/**
	 * For a nil entry the output shows <null> where the filename and size would be.
	 */
	public String toString(){
		if (this.nil){
			return new StringBuffer().append("[").append(name).append(", ").append(code).append(", <null>, ").append(op).append("]").toString();
		}
		else{
			return new StringBuffer().append("[").append(this.name).append(", ").append(this.code).append(", ").append(this.filename).append(", ").append(this.size).append(", ").append(this.op).append("]").toString();
		}
	}
	
}
