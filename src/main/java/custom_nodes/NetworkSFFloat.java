package custom_nodes;

import java.io.IOException;

import matrix.vrml.SFFloat;

import shout3d.core.Field;
import shout3d.core.FloatField;

/** 
 * Node for managing state of a float
 */
public class NetworkSFFloat extends NetworkState {

	/**
	 * Both fields start at zero until a value is set locally or arrives from the server.
	 */
	public final FloatField setValue = new FloatField(this, "set_value", 0, 0.0f);
	public final FloatField valueChanged = new FloatField(this, "value_changed", 0, 0.0f);
		
	//	construction / destruction
	public NetworkSFFloat(){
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

	// FieldObserver interface
	public void onFieldChange(Field theField, Object userData) {
		if(theField == setValue){
			// Value has changed
			// Update the value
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

	@Override
	public void handleMessage(String tagName, matrix.vrml.Field data){
		// If we have the correct tag name and data type
		if(tagName.equals(name) && data.getType() == 2){
			// Set the values in the input/output fields. Make sure both
			// output and input have the same value (no echo)
			valueChanged.setValue(((SFFloat)data).getValue());
			// Not observed by this node meanwhile, so the received value is not sent out again.
			setValue.removeFieldObserver(this);
			setValue.setValue(((SFFloat)data).getValue());
			setValue.addFieldObserver(this, null);
		}
	}


	public void update(){
		// Without an office nothing is sent and no error is reported.
		if(office == null){
			return; // Don't have an office to send message to
		}
		// Send message to IO-Server
		SFFloat value = new SFFloat(setValue.getValue());
		try{
			office.sendRealTime(name, value, echo.getValue());
		}catch(IOException e){
		    System.out.println(name+" error sending value "+ e);
		}

	}
}
