package custom_nodes;

import java.io.IOException;

import matrix.vrml.SFVec3f;

import shout3d.core.Field;
import shout3d.core.FloatArrayField;

/**
 * SFVec3f Node based on NetworkState
 */
public class NetworkSFVec3f extends NetworkState {

	/**
	 * Three zeros give the origin as the starting value, which avoids null checks.
	 */
	private float[] initialValue = { 0.0f, 0.0f, 0.0f };

	// Observable Fields
	public final FloatArrayField setValue = new FloatArrayField(this, "set_value", 12, initialValue);
	public final FloatArrayField valueChanged = new FloatArrayField(this, "value_changed", 12, initialValue);

	/**
	 * Initialization
	 */
	public NetworkSFVec3f() {
		setValue.addFieldObserver(this, null);
		valueChanged.addFieldObserver(this, null);
	}

	/**
	 * Finalization
	 */
	protected void finalize() throws Throwable {
		setValue.removeFieldObserver(this);
		valueChanged.removeFieldObserver(this);
		super.finalize();
	}

	/**
	 * Field Observer
	 */
	public void onFieldChange(Field theField, Object userData) {
		// if the setValue changes then send it if it is reflected
		// and also set the value Changed if local copy

		if (theField == setValue) {
			update();
			if (localCopy.getValue())
				valueChanged.setValue(setValue.getValue());
		} else
			super.onFieldChange(theField, userData);

	}

	/**
	 * handle an update message
	 */
	public void handleMessage(String tagName, matrix.vrml.Field data) {
		// the name must match and type
		// set the existing values for "value Changed or setValue"

		if (tagName.equals(name) && data.getType() == 10) {
			// Type code 10 matches the SFVec3f cast; SharedObject uses the same code for
			// positions.
			valueChanged.setValue(((SFVec3f) data).getValue());
			// Not observed by this node meanwhile, so the received value is not sent out again.
			setValue.removeFieldObserver(this);
			setValue.setValue(((SFVec3f) data).getValue());
			setValue.addFieldObserver(this, null);
		}
	}

	/**
	 * send an update message
	 */
	public void update() {

		if (office == null)
			return;

		// Wraps set_value for the network each time it is sent.
		SFVec3f value = new SFVec3f(setValue.getValue());

		try {
			office.sendRealTime(name, value, echo.getValue());
		} catch (IOException e) {
			System.out.println(name + " error sending value " + e);
		}
	}
}
