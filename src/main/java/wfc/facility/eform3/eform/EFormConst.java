/*
 * Bit flags for form access: read is 1, write 2, none 0.
 */
package wfc.facility.eform3.eform;

/**
 * 常量
 */

public class EFormConst {
	public static final int OP_WRITE = 1 << 1;
	public static final int OP_READ  = 1 << 0;
	public static final int OP_NONE  = 0;
}
