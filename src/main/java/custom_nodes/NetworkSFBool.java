package custom_nodes;

import java.io.IOException;

import matrix.vrml.SFBool;

import shout3d.core.BooleanField;
import shout3d.core.Field;

/**
 * State node for boolean values
 */
public class NetworkSFBool extends NetworkState{

	/**
	 * Both fields start true until a value is set locally or arrives from the server.
	 */
	public final BooleanField setValue = new BooleanField(this, "set_value", 0, true);
	public final BooleanField valueChanged = new BooleanField(this, "value_changed", 0, true);
		
	//	construction / destruction
	public NetworkSFBool(){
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
	}

	/**
	 * Handle an update from the IO-Server
	 * @param tagName The name corresponding to this message
	 * @param data The incoming value
	 */
	@Override
	public void handleMessage(String tagName, matrix.vrml.Field data){
		// If we have the correct tag name and data type
		if(tagName.equals(name) && data.getType() == 0){
			// Put the correct values in the input/output fields
			valueChanged.setValue(((SFBool)data).value);
			// Not observed by this node meanwhile, so the received value is not sent out again.
			setValue.removeFieldObserver(this);
			setValue.setValue(((SFBool)data).value);
			setValue.addFieldObserver(this, null);
		}
	}


	public void update(){
		// Without an office nothing is sent and no error is reported.
		if(office == null){
			return; // Don't have office to send message to
		}
		// Tell IO-Server about value
		SFBool value = new SFBool(setValue.getValue());
		try{
			office.sendRealTime(name, value, echo.getValue());
		}catch(IOException e){
			System.out.println(name+" error sending value "+ e);
		}

	}
}
