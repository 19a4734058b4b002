/*
 * Binds one remotely controlled object in the VRML scene to network messages. The constructor
 * inspects the loaded children of the object's transform. A SharedObject node gets its Network
 * state routes registered with the network and a floating name label routed to its position and
 * orientation. Any other content is wrapped in an inline proto that carries the label and takes a
 * translation and a rotation. Either way pos and rot become the eventIns that handleMessage
 * drives, and a gesture eventOut check decides whether string messages can trigger gestures;
 * delete() undoes the route registrations made by the constructor.
 */
package matrix.deck.eai;

import java.util.Enumeration;
import java.util.Vector;

import matrix.deck.ConsumerException;
import matrix.deck.Network;
import matrix.deck.RealTimeConsumer;
import matrix.vrml.Field;
import matrix.vrml.SFRotation;
import matrix.vrml.SFString;
import matrix.vrml.SFVec3f;

import vrml.external.Browser;
import vrml.external.Node;
import vrml.external.exception.InvalidEventOutException;
import vrml.external.field.EventInMFNode;
import vrml.external.field.EventInSFBool;
import vrml.external.field.EventInSFRotation;
import vrml.external.field.EventInSFVec3f;
import vrml.external.field.EventOut;
import vrml.external.field.EventOutMFNode;

/**
 * Control a avatar object if using the BOMU prototype is avaible, otherwise treat
 * the avatar just like a generic shared object.
 * 
 */

public class Avatar implements RealTimeConsumer
{
	private String name;
	/**
	 * Non-null only when the first child passed the gesture check in the constructor;
	 * handleMessage then sends string messages to it.
	 */
	private Node avatar = null;
	private int counter = 0;
	private EventInSFVec3f pos;
	private EventInSFRotation rot;
	private Network postOffice;
	/**
	 * Routes registered with postOffice by the constructor, kept so delete() can remove them by
	 * name.
	 */
	private Vector states = new Vector();


	public Avatar(SO object,Browser browser,Network postOffice)
		 throws RuntimeException
	{
		name = object.getName();

		this.postOffice = postOffice;

		Node xform = object.getTransform();
		// The first child is taken as the object's root and its type picks the branch below. A
		// null children value returns early with pos unset, so every later handleMessage call
		// throws.
		Node[] nodes = ((EventOutMFNode)xform.getEventOut("children_changed")).getValue();
		if( nodes == null ){
			System.out.println(name+" nodes not loaded !");
			return;
		}

		if( nodes[0].getType().equals("SharedObject") ){
			Node soNode = nodes[0];
			Node[] statesVal = ((EventOutMFNode)soNode.getEventOut("states_changed")).getValue();
			System.out.println(name+" is shared object with "+statesVal.length+" states.");

			if( statesVal.length != 0 ){
				for( int i=0;i<statesVal.length;i++ ){
					if( statesVal[i].getType().startsWith("Network") ){
						Route r = new Route(statesVal[i],postOffice);
						// Prefixing with the object name keeps route names apart across objects,
						// e.g. object _bob and route pos give _bob_pos.
						r.setName(name+"_"+r.getName());
						postOffice.addConsumer(r);
						states.addElement(r);
					}
				}
			}


			// The label drops the first character of the name and sits 3 units above the object on
			// a billboard, so it turns to face the viewer.
			Node[] labelNodes = browser.createVrmlFromString(
				"Transform { children [ Transform { translation 0 3 0 children [ "+
				"Billboard { children [ Shape { geometry Text { "+
				"string [\""+vrmlString(name.substring(1))+"\"] maxExtent 4"+
				"fontStyle FontStyle { family [\"SANS\"] justify \"MIDDLE\" } }"+
				"}"+
				"]}"+
				"]}"+
				"]}"
				);

			((EventInMFNode)xform.getEventIn("addChildren")).setValue( labelNodes );

			// Routing the SharedObject's position and orientation into the label Transform makes
			// the label travel with the object.
			browser.addRoute(soNode,"position_changed",labelNodes[0],"set_translation");
			browser.addRoute(soNode,"orientation_changed",labelNodes[0],"set_rotation");

			pos = (EventInSFVec3f)soNode.getEventIn("set_position");
			rot = (EventInSFRotation)soNode.getEventIn("set_orientation");
		} else {
			// The proto's translation and rotation drive an outer Transform; the loaded content is
			// turned half a turn about the Y axis and the label is a sibling, so both move
			// together.
			Node [] labelNodes = browser.createVrmlFromString(
			"PROTO Avatar [eventIn SFVec3f translation eventIn SFRotation rotation exposedField MFNode children [] ]{"+
			" Transform { translation IS translation rotation IS rotation"+
			" children [ Transform { rotation 0 1 0 3.141592 children IS children },"+

			" Transform { children [ Transform { translation 0 3 0 children [ Billboard { children [ Shape {"+
			" geometry Text { string [\""+vrmlString(name.substring(1))+"\"] maxExtent 4"+
			"fontStyle FontStyle { family [\"SANS\"] justify \"MIDDLE\" } }"+

			"}"+
			"]}"+
			"]}"+
			"]}"+
			"]}"+
			"}"+
			"Avatar {} " /* instance of the proto */
			);
			
			// The PROTO declaration yields no node, so the first returned node is the Avatar
			// instance.
			Node anchor = labelNodes[0];

			((EventInMFNode)anchor.getEventIn("set_children")).setValue(nodes);
			((EventInMFNode)xform.getEventIn("set_children")).setValue(labelNodes);

			pos = (EventInSFVec3f)anchor.getEventIn("translation");
			rot = (EventInSFRotation)anchor.getEventIn("rotation");
		} // else if
		
		
		// attempt to find out whether we have a bomu avatar
		try{
			// A missing gestures eventOut, or one of another type, counts as not BOMU; these
			// throws land in the same catch, so avatar ends up null.
			EventOut e = nodes[0].getEventOut("gestures");
			if( e == null )
				throw new InvalidEventOutException();
			if( e.getType() != 15 )
				throw new InvalidEventOutException();
			avatar = nodes[0];
			System.out.println(name+" is BOMU avatar");
		} catch( InvalidEventOutException e1 ){
			avatar = null;
			System.out.println(name+" is not BOMU VRML");
		} catch( NullPointerException e2 ){
			avatar = null;
			System.out.println(name+" is not BOMU VRML");
		} // catch

	} // Avatar


	public String getName(){
		return name;
	}


	/**
	 * Escape quotes and backslashes so the text can be placed inside a VRML SFString.
	 */
	private static String vrmlString(String text){
		// For example the text a"b is emitted as a\"b, so the quoted Text string in the generated
		// VRML is not closed early.
		StringBuffer out = new StringBuffer(text.length());
		for( int i=0;i<text.length();i++ ){
			char c = text.charAt(i);
			if( c == '"' || c == '\\' ) out.append('\\');
			out.append(c);
		}
		return out.toString();
	}


	/**
	 * Only messages tagged with this object's name are accepted. Type 10 carries a position,
	 * type 6 an orientation and type 7, for a BOMU avatar, a gesture (the SFBool eventIn of that
	 * name is set); any other type throws ConsumerException.
	 */
	public void handleMessage(String tag, Field data)
		throws ConsumerException
	{
		// Checks run in order: a wrong tag first, then unloaded nodes (pos is still null after an
		// early constructor return).
		if( !tag.equals(name) ) throw new ConsumerException(name+" is not equal to "+tag);
		if( pos == null ) throw new ConsumerException(name+" nodes not loaded !");

		try{
			// A string message names an SFBool eventIn on the BOMU node and sets it true. Without
			// a BOMU node it falls to the ConsumerException branch, which is not caught below and
			// reaches the caller.
			if( data.getType() == Field.SFVEC3F )
				pos.setValue(((SFVec3f)data).getValue());
			else if( data.getType() == Field.SFROTATION )
				rot.setValue(((SFRotation)data).getValue());
			else if( data.getType() == Field.SFSTRING && avatar != null )
				((EventInSFBool)avatar.getEventIn(((SFString)data).getValue())).setValue(true);
			else
				throw new ConsumerException("Wrong field type for "+name);
		}
		catch( IllegalArgumentException e ){
			// An IllegalArgumentException from the browser is only logged, so one bad value does
			// not stop later messages.
			System.err.println("Error moving "+name+" "+e);
		}
	} // handleMessage
	
	public void update() {}
	
	/**
	 * Remove the state routes of this object from the network.
	 */
	 public void delete() throws RuntimeException {
		 Enumeration list = states.elements();
		 while( list.hasMoreElements() ) postOffice.removeConsumer(((Route)list.nextElement()).getName());
		 // Clearing the list makes a repeated delete() a no-op.
		 states.removeAllElements();
	 }
	

} // Avatar
