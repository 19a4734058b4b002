package custom_nodes;

import matrix.deck.Network;
import matrix.deck.RealTimeConsumer;
import matrix.vrml.Field;
import matrix.vrml.SFRotation;
import matrix.vrml.SFVec3f;

import shout3d.core.BooleanField;
import shout3d.core.FloatArrayField;
import shout3d.core.Node;
import shout3d.core.NodeArrayField;
import shout3d.core.Shout3DViewer;
import shout3d.core.StringField;
import shout3d.core.Transform;

/**
 * Transform whose position, orientation and states are shared over the network
 */
public class SharedObject extends Transform implements RealTimeConsumer {

	// initial values - just to avoid messy nulls
	private float[] initPos = { 0.0f, 0.0f, 0.0f };

	/**
	 * Identity rotation, axis 0,0,1 with angle 0, used before any orientation arrives.
	 */
	private float[] initRot = { 0.0f, 0.0f, 1.0f, 0.0f };

	private Node[] initStates = new Node[0];

	// our fields
	public final StringField name = new StringField(this, "name", 0, "");

	public final BooleanField isPilot = new BooleanField(this, "isPilot", 0, false);

	public final BooleanField isAvatar = new BooleanField(this, "isAvatar", 0, false);

	public final FloatArrayField position = new FloatArrayField(this, "position", 12, initPos);

	public final FloatArrayField orientation = new FloatArrayField(this, "orientation", 32, initRot);

	public final BooleanField isVisible = new BooleanField(this, "isVisible", 0, true);

	public final NodeArrayField states = new NodeArrayField(this, "states", 0, initStates);

	protected Network postOffice;

	/**
	 * Finalization
	 */
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Notification that this node is in the scene
	 */
	public void setViewer(Shout3DViewer viewer) {
		// routes from the position and orientation to the internal
		// translation and rotation fields
		super.setViewer(viewer);
		// Routing keeps translation following position, but a route only takes effect on later
		// changes, so the value is also copied once below.
		viewer.addRoute(position, translation);
		// set the intial position to what the fields is
		translation.setValue(position.getValue());
		viewer.addRoute(orientation, rotation);
		// set the initial orientation to what the field is
		rotation.setValue(orientation.getValue());
	}

	/**
	 * Attaches the state nodes to the network
	 */
	public void setNetwork(Network network) {
		// called when the state nodes are loaded to fix up their names

		postOffice = network;

		// Every node in states must be a NetworkState, or the cast in the loop throws
		// ClassCastException.
		Node[] stateNodes = (Node[]) states.getValue();
		System.out.println(getName() + " #states " + stateNodes.length);

		for (int i = 0; i < stateNodes.length; i++) {
			NetworkState state = (NetworkState) stateNodes[i];
			// this appends the node name as a prefix
			state.setName(getName() + "_" + state.getName());
			state.setNetwork(postOffice);
			// Each state joins the network by itself and receives messages under its prefixed
			// name.
			postOffice.addConsumer(state);
		}
	}

	public void setName(String name) {
		this.name.setValue(name);
	}

	public String getName() {
		// just return the fields value
		return name.getValue();
	}

	public void handleMessage(String tag, Field data) {

		// this is where our name comes in
		// if the tag matches then it is us
		// and we apply the state

		if (tag.equals(name.getValue())) {
			// Code 10 is a position and code 6 an orientation; any other type is only logged.
			if (data.getType() == 10) {
				position.setValue(((SFVec3f) data).getValue());
			}

			else if (data.getType() == 6) {
				orientation.setValue(((SFRotation) data).getValue());
			} else
				System.out.println(name.getValue() + " error wrong field type " + data.getType());
		}
	}

	/**
	 * Update the states associated with it.
	 */
	public void update() {

		System.out.println(name.getValue() + " got an update message");

		// Only an object that is both avatar and pilot pushes its states; everyone else only
		// receives.
		if (!isAvatar.getValue())
			return;

		if (!isPilot.getValue())
			return;

		System.out.println(name.getValue() + " is updating");

		Node[] list = (Node[]) states.getValue();

		for (int i = 0; i < list.length; i++) {
			((RealTimeConsumer) list[i]).update();
		}
	}

	/**
	 * Unjoins the states from the network
	 */
	public void delete() {
		Node[] list = (Node[]) states.getValue();
		for (int i = 0; i < list.length; i++)
			postOffice.removeConsumer(((RealTimeConsumer) list[i]).getName());
		postOffice = null;
	}

}
