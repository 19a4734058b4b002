package custom_nodes;

import java.io.IOException;

import matrix.vrml.SFTime;

import shout3d.core.DoubleField;
import shout3d.core.Field;

/**
 * SFTIme Node based on NetworkState
 */
public class NetworkSFTime extends NetworkState {

	public final DoubleField setValue = new DoubleField(this, "set_value", 0, 0.0);

	public final DoubleField valueChanged = new DoubleField(this, "value_changed", 0, 0.0);

	/**
	 * Initialization
	 */
	public NetworkSFTime() {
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

		// Type code 8 guards the cast to SFTime; any other type with this name is dropped
		// silently.
		if (tagName.equals(name) && data.getType() == 8) {
			valueChanged.setValue(((SFTime) data).getValue());
			// Not observed by this node meanwhile, so the received value is not sent out again.
			setValue.removeFieldObserver(this);
			setValue.setValue(((SFTime) data).getValue());
			setValue.addFieldObserver(this, null);
		}
	}

	/**
	 * send and update message
	 */
	public void update() {

		if (office == null)
			return;

		// The double set_value is wrapped into an SFTime for sending.
		SFTime value = new SFTime(setValue.getValue());
		try {
			office.sendRealTime(name, value, echo.getValue());
		} catch (IOException e) {
			System.out.println(name + " error sending value " + e);
		}
	}
}
