package custom_nodes;

import matrix.vrml.Field;
import matrix.vrml.SFString;

import shout3d.core.StringArrayField;
import shout3d.core.StringField;

/**
 * This is a custom node that maps an avatar - mainly gestures.
 */
public class Avatar extends SharedObject {
	
	/**
	 * Only the field itself is declared here; nothing shown in this class reads it.
	 */
	public final StringArrayField   gestures = new StringArrayField(this, "gestures", 0, new String[]{});
	public final StringField  doGesture = new StringField(this, "doGesture", 0, "");

	@Override
	protected void finalize () throws Throwable{
		super.finalize ();
	}
	
	/**
	 * Handle gesture messages for this avatar; other messages addressed
	 * to this avatar are passed on to the super class.
	 *
	 * @param tag The name identifying this object
	 * @param data The field describing the message
	 */
	@Override
	public void handleMessage(String tag, Field data) {
	    // Only messages tagged with our own name are handled, anything
	    // else produces an error message.
	    if(tag.equals(name.getValue())) {
		// Messages of any other type for this avatar fall through to the super class.
		if(data.getType() == 7) {
		    // have a gesture message, deal with it
		    doGesture.setValue(((SFString)data).getValue());
		} else {
		    // Let the super class handle the message
		    super.handleMessage(tag, data);
		}
	    } else {
		// A tag that does not match this avatar's name is only logged and otherwise dropped.
		System.out.println(name.getValue()+" error tag " + tag);
	    }
	}
}
