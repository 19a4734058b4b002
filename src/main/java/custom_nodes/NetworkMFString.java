package custom_nodes;

import java.io.IOException;

import matrix.vrml.MFString;

import shout3d.core.Field;
import shout3d.core.StringArrayField;

/**
 * State Node for string arrays
 */
public class NetworkMFString extends NetworkState {

	/**
	 * The default is a single-element array, not an empty one.
	 */
	private String[] initialVal = {""};
	public final StringArrayField setValue = new StringArrayField(this, "set_value", 0, initialVal);
	public final StringArrayField valueChanged = new StringArrayField(this, "value_changed", 0, initialVal);

	//	construction / destruction
	public NetworkMFString(){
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

	public void onFieldChange(Field theField, Object userData) {
		if(theField == setValue){
			// The local value has changed
			// Update the value
			update();
			// Only a local copy echoes its input to the output; other copies get the value from
			// the server.
			if(localCopy.getValue()){
				// Echo a message to the output if this is a local copy
				valueChanged.setValue(setValue.getValue());
			}
		}else{
			super.onFieldChange(theField, userData);
		}
	} // end onFieldChange

	// handleMessage is called when a value arrives from the server
	//	Update the local value.  Cause any needed change.
	@Override
	public void handleMessage(String tagName, matrix.vrml.Field data){
		// If we have the correct tag name and data type
		if(tagName.equals(name) && data.getType() == 16){
			// Put the correct values in the fields, making sure both
			// output and input values are the same (no echo)
			valueChanged.setValue(((MFString)data).getValue());
			// Not observed by this node meanwhile, so the received value is not sent out again.
			setValue.removeFieldObserver(this);
			setValue.setValue(((MFString)data).getValue());
			setValue.addFieldObserver(this, null);
		}
	}


	public void update(){
		// Without an office nothing is sent and no error is reported.
		if(office == null){
			return; // Don't have an office to put the message
		}
		// Send message to IO-Server
		MFString value = new MFString(setValue.getValue());
		try{
			office.sendRealTime(name, value, echo.getValue());
		}catch(IOException e){
			System.out.println(name+" error sending value "+ e);
		}

	}
}
