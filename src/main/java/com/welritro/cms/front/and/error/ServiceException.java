package com.welritro.cms.front.and.error;

// App's own exception class and since it's extended from common Exception class, 
// So it can be checked for errors using simple try/catch statement
@SuppressWarnings("serial")
public class ServiceException extends Exception{

	// Holds information about the exception in terms of fixed information about the error.
	ErrorDetail error;
	
	/**
	 * Passes a null cause, so getCause() returns null.
	 */
	public ServiceException(ErrorDetail error) {
		this(error, null);
	}
	
	/**
	 * Wraps the code and text in a new ErrorDetail before delegating.
	 */
	public ServiceException( int code, String err ) {
        this( new ErrorDetail(code, err) );
    }
	
	// Holds the actual exception and additional information contained in ErrorDetail
	public ServiceException(ErrorDetail error, Exception cause) {
        // The error must not be null, since its message is read before the field is set.
        super(error.getMessage(), cause);
        this.error = error;
    }

    public ServiceException( int code, String err, Exception cause ) {
        this( new ErrorDetail(code, err), cause );
    }

    /**
     * Returns the ErrorDetail given at construction.
     */
    public ErrorDetail getError() {
        return error;
    }
}
