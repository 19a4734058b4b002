package custom_nodes;

import java.io.IOException;

import matrix.vrml.MFColor;

import shout3d.core.Field;
import shout3d.core.FloatArrayField;

/**
 * State node for color arrays
 */
public class NetworkMFColor extends NetworkState {

	private float[] initialValue = { 0, 0, 0 };
	public final FloatArrayField setValue = new FloatArrayField(this, "set_value", 6, initialValue);
	public final FloatArrayField valueChanged = new FloatArrayField(this, "value_changed", 6, initialValue);

	public NetworkMFColor() {
	    super();
	    setValue.addFieldObserver(this, null);
	    valueChanged.addFieldObserver(this, null);
	}

	@Override
	protected void finalize() throws Throwable {
	    setValue.removeFieldObserver(this);
	    valueChanged.removeFieldObserver(this);
	    super.finalize();
	}

	public void onFieldChange(Field theField, Object userData) {
	    if (theField == setValue) {
		// The local value has changed
		// + update the value
		update();
		// Only a local copy echoes its input to the output; other copies get valueChanged from the
		// server through handleMessage.
		if(localCopy.getValue()){
		    // + Echo a message to the output if this is a local copy
		    valueChanged.setValue(setValue.getValue());
		}
	    } else {
		super.onFieldChange(theField, userData);
	    }
	}

	@Override
	public void handleMessage(String tagName, matrix.vrml.Field data) {
	    // If we have the correct tag name and data type
	    if (tagName.equals(name) && data.getType() == 11) {
		// Set the value in the fields, making sure both
		// output and input values are the same (no echo)
		float[][] val = ((MFColor) data).getValue();
		// Flattens the colors into triples, so two colors become six floats, e.g.
		// [[r,g,b],[r,g,b]] gives [r,g,b,r,g,b].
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

	public void update() {
	    // Without an office nothing is sent, but a local copy still echoes in onFieldChange.
	    if(office == null){
		return; // Don't have an office to put the message
	    }
	    // We need to update the message
	    float[] val = setValue.getValue();
	    // Integer division drops a trailing partial triple, so seven floats give two colors and
	    // the seventh is not sent.
	    float[][] newVal = new float[val.length/3][3];
	    for(int i = 0; i < newVal.length; i++){
		newVal[i][0] = val[i*3];
		newVal[i][1] = val[i*3 + 1];
		newVal[i][2] = val[i*3 + 2];
	    }
	    // Create a message to communicate value to IO-Server
	    MFColor value = new MFColor(newVal);
	    try {
		// Send the message
		office.sendRealTime(name, value, echo.getValue());
	    } catch (IOException e) {
		System.out.println(name+" error sending value "+ e);
	    }
	}
}
