/*
 * Unchecked exception for a missing form file; the Throwable constructor stores Debug.show text as
 * the message, without chaining the cause.
 */
package wfc.facility.eform3.exception;

import wfc.service.log.Debug;

public class EFormFileMissingException extends RuntimeException {
	public EFormFileMissingException() {
		super();
	}
	
	public EFormFileMissingException(String message) {
		super(message);
	}
	
	public EFormFileMissingException(Throwable cause) {
		super(Debug.show(cause));
	}
}
