package custom_nodes;

import java.io.IOException;

import matrix.vrml.SFString;

import shout3d.core.Field;
import shout3d.core.StringField;

/**
 * SFString Node based on NetworkState
 */
public class NetworkSFString extends NetworkState {

	public final StringField setValue = new StringField(this, "set_value", 0, "");

	public final StringField valueChanged = new StringField(this, "value_changed", 0, "");

	/**
	 * Initialization
	 */
	public NetworkSFString() {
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

		// Type code 7 guards the cast to SFString; messages of other types for the same name are
		// ignored.
		if (tagName.equals(name) && data.getType() == 7) {
			valueChanged.setValue(((SFString) data).getValue());
			// Not observed by this node meanwhile, so the received value is not sent out again.
			setValue.removeFieldObserver(this);
			setValue.setValue(((SFString) data).getValue());
			setValue.addFieldObserver(this, null);
		}
	}

	/**
	 * send and update message
	 */
	public void update() {

		if (office == null)
			return;

		// Nothing is sent while no network is attached, because the check above returns first.
		SFString value = new SFString(setValue.getValue());
		try {
			office.sendRealTime(name, value, echo.getValue());
		} catch (IOException e) {
			System.out.println(name + " error sending value " + e);
		}
	}
}
