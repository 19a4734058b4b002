/*
 * Unchecked exception with an optional message, so methods may throw it without declaring it.
 */
package matrix.vrml;

public class UnsupportedFieldTypeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnsupportedFieldTypeException() {
	}

	public UnsupportedFieldTypeException(String str) {
		super(str);
	}
}
