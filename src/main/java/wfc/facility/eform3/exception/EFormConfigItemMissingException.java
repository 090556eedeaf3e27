/*
 * Unchecked exception for a missing configuration item; the cause constructor keeps only
 * Debug.show's text, not the cause itself.
 */
package wfc.facility.eform3.exception;

import wfc.service.log.Debug;

public class EFormConfigItemMissingException extends RuntimeException {
	public EFormConfigItemMissingException() {
		super();
	}
	
	public EFormConfigItemMissingException(String message) {
		super(message);
	}
	
	public EFormConfigItemMissingException(Throwable cause) {
		super(Debug.show(cause));
	}
}
