package custom_nodes;

import matrix.deck.Network;
import matrix.deck.RealTimeConsumer;

import shout3d.core.BooleanField;
import shout3d.core.Field;
import shout3d.core.FieldObserver;
import shout3d.core.Node;
import shout3d.core.StringField;

/**
 * Node class for representing States which are not necessarily fields e.g. mass
 */
public class NetworkState extends Node implements FieldObserver, RealTimeConsumer {

	// list of fields which are part of the node
	// these must be set the values in a world file
	// if they are not set then the default values are
	// used.
	public final StringField tag = new StringField(this, "tag", 0, "");
	/**
	 * When false, set_value changes reach value_changed only after a network message arrives.
	 */
	public final BooleanField localCopy = new BooleanField(this, "localCopy", 0, true);
	/**
	 * Passed to sendRealTime on every send by the subclasses.
	 */
	public final BooleanField echo = new BooleanField(this, "echo", 0, true);
	public final BooleanField cont = new BooleanField(this, "cont", 0, false);

	// the name of this state used in sending messages
	protected String name;

	// the office manager for this state
	protected Network office;

	/**
	 * Node initialization
	 */
	public NetworkState() {
		// Observers are registered here, so a tag set from the world file is seen by
		// onFieldChange.
		super();
		// we want to observe changes to fields
		tag.addFieldObserver(this, null);
		localCopy.addFieldObserver(this, null);
		echo.addFieldObserver(this, null);
		cont.addFieldObserver(this, null);

	}

	/**
	 * Node finalization
	 */
	protected void finalize() throws Throwable {
		tag.removeFieldObserver(this);
		localCopy.removeFieldObserver(this);
		echo.removeFieldObserver(this);
		cont.removeFieldObserver(this);
		super.finalize();
	}

	public void setNetwork(Network network) {
		// A null network makes the subclasses' update() return without sending anything.
		office = network;
	}

	// set the name
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	// handle an update message
	public void handleMessage(String tag, matrix.vrml.Field data) {
		// needs to be overidden by that node type
	}

	public void update() {
		// send an update message
		// needs to be overriden by that node type
	}

	public void delete() {
		// Once cleared, later changes are no longer sent; the consumer registration is left to the
		// caller.
		this.office = null;
	}

	/**
	 * when the tag field changes it is now set to the name
	 */
	public void onFieldChange(Field field, Object data) {
		// The tag only sets the name while none is set, so a later tag change never renames a
		// state already named.
		if (field == tag && name == null) {
			name = tag.getValue();
		}
	}
}
