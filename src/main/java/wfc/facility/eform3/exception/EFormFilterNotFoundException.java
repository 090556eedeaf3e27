/*
 * Unchecked exception for a filter that cannot be found; given a Throwable, it keeps only the
 * Debug.show text as its message.
 */
package wfc.facility.eform3.exception;

import wfc.service.log.Debug;

public class EFormFilterNotFoundException extends RuntimeException {
	public EFormFilterNotFoundException() {
		super();
	}
	
	public EFormFilterNotFoundException(String message) {
		super(message);
	}
	
	public EFormFilterNotFoundException(Throwable cause) {
		super(Debug.show(cause));
	}
}
