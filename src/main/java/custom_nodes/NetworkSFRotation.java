package custom_nodes;

import java.io.IOException;

import matrix.vrml.SFRotation;

import shout3d.core.Field;
import shout3d.core.FloatArrayField;

/**
 * SFRotation Node based on NetworkState
 */
public class NetworkSFRotation extends NetworkState {

	/**
	 * Axis 0,0,1 with angle 0, so the node starts as the identity rotation instead of a null or
	 * zero-length array.
	 */
	private float[] initialValue = { 0.0f, 0.0f, 1.0f, 0.0f };

	// observable fields
	public final FloatArrayField setValue = new FloatArrayField(this, "set_value", 32, initialValue);
	public final FloatArrayField valueChanged = new FloatArrayField(this, "value_changed", 32, initialValue);

	/**
	 * Initialization
	 */
	public NetworkSFRotation() {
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
			// Sends before echoing locally, so a failed send is only logged and the local
			// value_changed still updates.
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
		// Type code 6 is the one SharedObject also casts to SFRotation, so only rotation messages
		// for this exact name are applied.
		if (tagName.equals(name) && data.getType() == 6) {
			valueChanged.setValue(((SFRotation) data).getValue());
			// Not observed by this node meanwhile, so the received value is not sent out again.
			setValue.removeFieldObserver(this);
			setValue.setValue(((SFRotation) data).getValue());
			setValue.addFieldObserver(this, null);
		}
	}

	/**
	 * send and update message
	 */
	public void update() {
		if (office == null)
			return;

		// Wraps the current set_value in a fresh network field on every send.
		SFRotation value = new SFRotation(setValue.getValue());

		try {
			office.sendRealTime(name, value, echo.getValue());
		} catch (IOException e) {
			System.out.println(name + " error sending value " + e);
		}
	}
}
