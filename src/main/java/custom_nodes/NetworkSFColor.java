package custom_nodes;

import java.io.IOException;

import matrix.vrml.SFColor;

import shout3d.core.Field;
import shout3d.core.FloatArrayField;

/**
 * State node for colors
 */
public class NetworkSFColor extends NetworkState {

	/**
	 * The three floats hold a single color.
	 */
	private float[] initialValue = { 0, 0, 0 };
	public final FloatArrayField setValue = new FloatArrayField(this, "set_value", 5, initialValue);
	public final FloatArrayField valueChanged = new FloatArrayField(this, "value_changed", 5, initialValue);

	//	construction / destruction
	public NetworkSFColor(){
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
		if (theField == setValue) {
			// The local value has changed
			// + Update the value
			update();
			// Only a local copy echoes its input to the output; other copies get the value from
			// the server.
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
		if (tagName.equals(name) && data.getType() == 1) {
			// Set the value in the fields, making sure both output
			// and input values are the same (no echo)
			valueChanged.setValue(((SFColor) data).getValue());
			// Not observed by this node meanwhile, so the received value is not sent out again.
			setValue.removeFieldObserver(this);
			setValue.setValue(((SFColor) data).getValue());
			setValue.addFieldObserver(this, null);
		}
	}

	public void update() {
		// Without an office nothing is sent and no error is reported.
		if(office == null){
		    return; // Don't have an office to put the message
		}
		// Create a message
		SFColor value = new SFColor(setValue.getValue());
		try {
		    // Send the message
		    office.sendRealTime(name, value, echo.getValue());
		} catch (IOException e) {
		    System.out.println(name+" error sending value "+ e);
		}
	}
}
