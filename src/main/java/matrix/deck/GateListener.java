package matrix.deck;

import custom_nodes.Matrix_Gate;

/**
 * Implemented by code that reacts when a Matrix_Gate fires; the gate that fired is passed in.
 */
public interface GateListener {
	
	/**
	 * Called when the given gate has fired.
	 */
	public void gateFired(Matrix_Gate gate);
}
