package custom_nodes;

import matrix.deck.GateListener;

import shout3d.core.BooleanField;
import shout3d.core.Field;
import shout3d.core.FieldObserver;
import shout3d.core.Node;
import shout3d.core.StringField;

/**
 * Custom node that indicates that a gate has been opened in the IO-Server
 * world. A change of the activate field is passed on to the gate listener.
 */
public class Matrix_Gate extends Node implements FieldObserver{

	public final StringField target = new StringField(this, "target", 0, "");
	public final BooleanField activate = new BooleanField(this, "activate", 0, true);
	
	protected GateListener listener;
	
	/**
	 * The observer is registered here, so every change of activate, whether to true or false,
	 * reaches onFieldChange.
	 */
	public Matrix_Gate(){
		super();
		// Setup a listener for activating field
		activate.addFieldObserver(this, null);
	}

	@Override
	protected void finalize() throws Throwable{
		activate.removeFieldObserver(this);
		super.finalize();
	}
	
	/**
	 * Set the listener for this gate
	 * @param listener
	 */
	public void setGateListener(GateListener listener){
		this.listener = listener;
	}
	
	/**
	 * Field observer interface, called when activate is changed.
	 */
	public void onFieldChange(Field theField, Object data){
		// With no listener set, a change of activate is silently ignored.
		if(theField == activate){
			// The gate is being activated, got to tell someone
			if(listener != null){
				listener.gateFired(this);
			}
		}
	}

}
