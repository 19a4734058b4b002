package custom_nodes;

import java.io.IOException;

import matrix.vrml.MFFloat;

import shout3d.core.Field;
import shout3d.core.FloatArrayField;

/**
 * State node for float arrays
 */
public class NetworkMFFloat extends NetworkState {

    private float[] initialValue = { 0 };
    public final FloatArrayField setValue = new FloatArrayField(this, "set_value", 0, initialValue);
    public final FloatArrayField valueChanged = new FloatArrayField(this, "value_changed", 0, initialValue);

    public NetworkMFFloat() {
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
	    // + Update the value in the IO-Server
	    update();
	    // Only a local copy echoes its input to the output; other copies get valueChanged from the
	    // server.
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
	if (tagName.equals(name) && data.getType() == 12) {
	    // Set the value in the fields, making sure both output and
	    // input values are the same (no echo)
	    valueChanged.setValue(((MFFloat) data).getValue());
	    // Not observed by this node meanwhile, so the received value is not sent out again.
	    setValue.removeFieldObserver(this);
	    setValue.setValue(((MFFloat) data).getValue());
	    setValue.addFieldObserver(this, null);
	}
    }

    public void update() {
	// Without an office nothing is sent and no error is reported.
	if(office == null){
	    return; // Don't have an office to send message to
	}
	// Update value
	MFFloat value = new MFFloat(setValue.getValue());
	try {
	    // Send the message
	    office.sendRealTime(name, value, echo.getValue());
	} catch (IOException e) {
	    System.out.println(name+" error sending value "+ e);
	}
    }
}
