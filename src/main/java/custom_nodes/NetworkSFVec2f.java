package custom_nodes;

import java.io.IOException;

import matrix.vrml.SFVec2f;

import shout3d.core.Field;
import shout3d.core.FloatArrayField;

/**
 * SFVec2f Node based on NetworkState
 */
public class NetworkSFVec2f extends NetworkState {

	/**
	 * Two zeros give a defined starting vector, so getValue never returns null before the first
	 * message.
	 */
	private float[] initialValue = { 0.0f, 0.0f };

	// the observable fields
	public final FloatArrayField setValue = new FloatArrayField(this, "set_value", 0, initialValue);
	public final FloatArrayField valueChanged = new FloatArrayField(this, "value_changed", 0, initialValue);

	/**
	 * Initialization
	 */
	public NetworkSFVec2f() {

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
	 * Field Observer Interface
	 */
	public void onFieldChange(Field theField, Object userData) {
		// if the setValue changes then send it if it is reflected
		// and also set the value Changed if local copy

		if (theField == setValue) {
			// The send happens first; localCopy decides only whether value_changed mirrors
			// set_value right away.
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

		if (tagName.equals(name) && data.getType() == 9) {
			valueChanged.setValue(((SFVec2f) data).getValue());
			// Not observed by this node meanwhile, so the received value is not sent out again.
			setValue.removeFieldObserver(this);
			setValue.setValue(((SFVec2f) data).getValue());
			setValue.addFieldObserver(this, null);
		}
	}

	/**
	 * Send the update message
	 */
	public void update() {

		if (office == null)
			return;

		// Built from set_value, not value_changed, so the value sent is always the latest
		// requested one.
		SFVec2f value = new SFVec2f(setValue.getValue());

		try {
			office.sendRealTime(name, value, echo.getValue());
		} catch (IOException e) {
			System.out.println(name + " error sending value " + e);
		}
	}
}
