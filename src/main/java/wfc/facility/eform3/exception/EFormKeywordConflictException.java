/*
 * Unchecked exception for a keyword conflict; the cause constructor turns the Throwable into a
 * message via Debug.show and does not chain it.
 */
package wfc.facility.eform3.exception;

import wfc.service.log.Debug;

public class EFormKeywordConflictException extends RuntimeException {
	public EFormKeywordConflictException() {
		super();
	}
	
	public EFormKeywordConflictException(String message) {
		super(message);
	}
	
	public EFormKeywordConflictException(Throwable cause) {
		super(Debug.show(cause));
	}
}
