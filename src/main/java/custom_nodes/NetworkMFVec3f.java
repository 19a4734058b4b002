package custom_nodes;

import java.io.IOException;

import matrix.vrml.MFVec3f;

import shout3d.core.Field;
import shout3d.core.FloatArrayField;

/**
 * State node for 3 dimensional vector arrays
 */
public class NetworkMFVec3f extends NetworkState {

	private float[] initialValue = {0, 0, 0};
	public final FloatArrayField setValue = new FloatArrayField(this, "set_value", 13, initialValue);
	public final FloatArrayField valueChanged = new FloatArrayField(this, "value_changed", 13, initialValue);

	//	construction / destruction
	public NetworkMFVec3f(){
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
			// Change the value in the server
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
	} 

	@Override
	public void handleMessage(String tagName, matrix.vrml.Field data){
		// If we have the correct tag name and data type
		if(tagName.equals(name) && data.getType() == 18){
			// Set the values in the fields, making sure both
			// output and input values are same (no echo!)
			float[][] val = ((MFVec3f)data).getValue();
			// Flattens triples, so two vectors become six floats.
			float[] newVal = new float[val.length * 3];
			for(int i = 0; i < val.length; i++){
				newVal[3*i] = val[i][0];
				newVal[3*i + 1] = val[i][1];
				newVal[3*i + 2] = val[i][2];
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
			return; // Don't have an office to put message
		}
		// Update value in server and create a message
		float[] val = setValue.getValue();
		// Integer division drops a trailing partial triple, so eight floats give two vectors and
		// the last two are not sent.
		float[][] newVal = new float[val.length/3][3];
		for(int i = 0; i < newVal.length; i++){
			newVal[i][0] = val[i*3];
			newVal[i][1] = val[i*3 + 1];
			newVal[i][2] = val[i*3 + 2];
		}
		// Send message 
		MFVec3f value = new MFVec3f(newVal);
		try{
			office.sendRealTime(name, value, echo.getValue());
		}catch(IOException e){
			System.out.println(name+" error sending value "+ e);
		}

	}
}
