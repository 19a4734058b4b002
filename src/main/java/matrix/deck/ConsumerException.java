/*
 * Checked exception with a message, or a fixed default text when none is given.
 */
package matrix.deck;

public class ConsumerException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConsumerException() {
		super("ConsumerException!");
	}
	public ConsumerException(String msg) {
		super(msg);
	}
}
