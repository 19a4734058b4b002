package custom_nodes;

import java.io.IOException;

import matrix.vrml.MFVec2f;

import shout3d.core.Field;
import shout3d.core.FloatArrayField;

/**
 * State node for 2 dimensional vector arrays
 */
public class NetworkMFVec2f extends NetworkState {

	private float[] initialValue = { 0, 0 };
	public final FloatArrayField setValue = new FloatArrayField(this, "set_value", 39, initialValue);
	public final FloatArrayField valueChanged = new FloatArrayField(this, "value_changed", 39, initialValue);

	public NetworkMFVec2f(){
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
			// Value has changed locally
			// + Update the value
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
		if(tagName.equals(name) && data.getType() == 17){
			// Set the value in the fields, making sure both output and
			// input values are same (no echo)
			float[][] val = ((MFVec2f)data).getValue();
			// Flattens pairs, so three vectors become six floats, e.g. [[x,y],[x,y],[x,y]].
			float newVal[] = new float[val.length * 2];
			for(int i = 0; i < val.length; i++){
				newVal[2*i] = val[i][0];
				newVal[2*i + 1] = val[i][1];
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
		// Update host value and create a message
		float[] val = setValue.getValue();
		// Integer division drops an odd trailing float, so five floats give two vectors.
		float[][] newVal = new float[val.length/2][2];
		for(int i = 0; i < newVal.length; i++){
			newVal[i][0] = val[i*2];
			newVal[i][1] = val[i*2 + 1];
		}
		MFVec2f value = new MFVec2f(newVal);
		try{
			// Send the message
			office.sendRealTime(name, value, echo.getValue());
		}catch(IOException e){
			System.out.println(name+" error sending value "+ e);
		}

	}
}
