package custom_nodes;

import java.io.IOException;

import matrix.vrml.MFInt32;

import shout3d.core.Field;
import shout3d.core.IntArrayField;

/**
 * State node for int arrays
 */
public class NetworkMFInt32 extends NetworkState {

	private int[] initialVal = {0};
	public final IntArrayField setValue = new IntArrayField(this, "set_value", 0, initialVal);
	public final IntArrayField valueChanged = new IntArrayField(this, "value_changed", 0, initialVal);
		
	//	construction / destruction
	public NetworkMFInt32(){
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
	 * FieldObserver interface
	 */
	public void onFieldChange(Field theField, Object userData) {
		if(theField == setValue){
			// Value has changed locally
			// + Update the value in the IO-Server
			update();
			// Only a local copy echoes its input to the output; other copies wait for the server
			// reply.
			if(localCopy.getValue()){
				// + Echo a message to the output if this is a local copy
				valueChanged.setValue(setValue.getValue());
			}
		}else{
			super.onFieldChange(theField, userData);
		}
	} 

	/**
	 * Handle a change in value from the IO-Server.
	 * @param tagName The name of the node that corresponds to this message
	 * @param data The incoming message
	 */
	@Override
	public void handleMessage(String tagName, matrix.vrml.Field data){
		// If we have the correct tag name and data type
		if(tagName.equals(name) && data.getType() == 13){
			// Set the values in the fields, making sure both output and
			// input values are the same (no echo). 
			valueChanged.setValue(((MFInt32)data).getValue());
			// Not observed by this node meanwhile, so the received value is not sent out again.
			setValue.removeFieldObserver(this);
			setValue.setValue(((MFInt32)data).getValue());
			setValue.addFieldObserver(this, null);
		}
	}


	/**
	 * Update the IO-Server
	 */
	public void update(){
		// Without an office nothing is sent and no error is reported.
		if(office == null){
			return; // Don't have an office to put the message
		}
		// Send message to IO-Server
		MFInt32 value = new MFInt32(setValue.getValue());
		try{
			office.sendRealTime(name, value, echo.getValue());
		}catch(IOException e){
			System.out.println(name+" error sending value "+ e);
		}

	}
}
