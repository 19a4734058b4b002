/*
 * Checked exception for a field whose kind does not match the requested operation, as raised by
 * set, setEventIn and makeField.
 */
package matrix.vrml;

public class InvalidFieldException extends java.lang.Exception {
  
    private static final long serialVersionUID = 1L;
    public InvalidFieldException(){
	super("InvalidField");
    }
    
    public InvalidFieldException(String error){
	super(error);
    }
}
