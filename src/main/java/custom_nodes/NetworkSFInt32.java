package custom_nodes;

import java.io.IOException;

import matrix.vrml.SFInt32;

import shout3d.core.Field;
import shout3d.core.IntField;

/** 
 * Node that manages state of an int 32
 */
public class NetworkSFInt32 extends NetworkState {

	/**
	 * Both fields start at zero until a value is set locally or arrives from the server.
	 */
	public final IntField setValue = new IntField(this, "set_value", 0, 0);
	public final IntField valueChanged = new IntField(this, "value_changed", 0, 0);
		
	//	construction / destruction
	public NetworkSFInt32(){
		super();
		setValue.addFieldObserver(this, null);
		valueChanged.addFieldObserver(this, null);
	}

	@Override
	protected void finalize () throws Throwable{
        setValue.removeFieldObserver(this);
        valueChanged.removeFieldObserver(this);
        super.finalize ();
	}

	/**
	 *  Observer interface
	 */
	public void onFieldChange(Field theField, Object userData) {
		if(theField == setValue){
			// The local value has changed
			// Update the value in the server
			update();
			// Only a local copy echoes its input to the output; other copies get the value from
			// the server.
			if(localCopy.getValue()){
				// + Echo a message to the output if this is a local copy
				valueChanged.setValue(setValue.getValue());
			}
		}else{
			super.onFieldChange(theField, userData);
		}
	} // end onFieldChange

	/**
	 * Method handleMessage is called when events are received from the server
	 * Update the local state of affairs
	 */
	@Override
	public void handleMessage(String tagName, matrix.vrml.Field data){
		// If we have the correct tag name and data type
		if(tagName.equals(name) && data.getType() == 4){
			// Change the states keeping input and output the same. (no echo)
			valueChanged.setValue(((SFInt32)data).getValue());
			// Not observed by this node meanwhile, so the received value is not sent out again.
			setValue.removeFieldObserver(this);
			setValue.setValue(((SFInt32)data).getValue());
			setValue.addFieldObserver(this, null);
		}
	}


	// Update the state in the server
	public void update(){
		// Without an office nothing is sent and no error is reported.
		if(office == null){
			return; // Don't have an office to send message to
		}
		// Create the message
		SFInt32 value = new SFInt32(setValue.getValue());
		try{
		    // Send message
		    office.sendRealTime(name, value, echo.getValue());
		}catch(IOException e){
		    // A send failure is only logged, and the local fields keep the new value.
		    System.out.println(name+" error sending value "+ e);
		}

	}
}
