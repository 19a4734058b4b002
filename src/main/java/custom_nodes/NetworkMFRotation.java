package custom_nodes;

import java.io.IOException;

import matrix.vrml.MFRotation;

import shout3d.core.Field;
import shout3d.core.FloatArrayField;

/**
 * State node for Rotation arrays
 */
public class NetworkMFRotation extends NetworkState {

	private float[] initialValue = { 
		0, 0, 1, 0};
	public final FloatArrayField setValue = new FloatArrayField(this, "set_value", 33, initialValue);
	public final FloatArrayField valueChanged = new FloatArrayField(this, "value_changed", 33, initialValue);

	public NetworkMFRotation(){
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
			// Value has changed
			// Update the value in the server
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

	@Override
	public void handleMessage(String tagName, matrix.vrml.Field data){
		// If we have the correct tag name and data type
		if(tagName.equals(name) && data.getType() == 15){
			// Put the correct values in the fields, making sure both
			// output and input values are the same (no echo)
			float[][] val = ((MFRotation)data).getValue();
			// Flattens rotations into groups of four, so two rotations become eight floats.
			float newVal[] = new float[val.length * 4];
			for(int i = 0; i < val.length; i++){
				newVal[4*i] = val[i][0];
				newVal[4*i + 1] = val[i][1];
				newVal[4*i + 2] = val[i][2];
				newVal[4*i + 3] = val[i][3];
			}
			valueChanged.setValue(newVal);
			// Not observed by this node meanwhile, so the received value is not sent out again.
			setValue.removeFieldObserver(this);
			setValue.setValue(newVal);
			setValue.addFieldObserver(this, null);
		}
	}


	public void update(){
		if(office == null){
			return; // Don't have an office to put the message
		}
		// Update value in server, make message
		float[] val = setValue.getValue();
		// Integer division drops a trailing partial group, so ten floats give two rotations and
		// the last two floats are not sent.
		float[][] newVal = new float[val.length/4][4];
		for(int i = 0; i < newVal.length; i++){
			newVal[i][0] = val[i*4];
			newVal[i][1] = val[i*4 + 1];
			newVal[i][2] = val[i*4 + 2];
			newVal[i][3] = val[i*4 + 3];
		}
		MFRotation value = new MFRotation(newVal);
		// Send message on 
		try{
			office.sendRealTime(name, value, echo.getValue());
		}catch(IOException e){
			System.out.println(name+" error sending value "+ e);
		}

	}
}
