/*
 * Raised by Connection.getMessage for an unrecognised type code; it is an IOException.
 */
package matrix;

import java.io.IOException;

public class UnknownMessageException extends IOException {

	private static final long serialVersionUID = 1L;

	public UnknownMessageException() {
		
	}
	
	public UnknownMessageException(String str) {
		super(str);
	}

}
