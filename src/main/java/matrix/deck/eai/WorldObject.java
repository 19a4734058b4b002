package matrix.deck.eai;

import java.util.Enumeration;
import java.util.Vector;

import matrix.deck.ConsumerException;
import matrix.deck.Network;
import matrix.deck.RealTimeConsumer;
import matrix.vrml.Field;

import vrml.external.Browser;
import vrml.external.Node;
import vrml.external.field.EventInSFBool;
import vrml.external.field.EventOutMFFloat;
import vrml.external.field.EventOutMFNode;

/**
 * This class represents a loaded world.
 * It parses the children of the worlds info group and handles:
 *  
 * 1 - the ProximitySensor, which becomes the worlds proxy
 *  
 * 2 - Network nodes for sharing their states
 *  
 * 3 - Matrix Gates for hyperlinking
 *  
 * 4 - Viewpoint, Fog, Background and NavigationInfo nodes, which are bound
 * 
 */
public class WorldObject implements RealTimeConsumer {
        
    /** For the obvious reasons. */
    private String name;
    
    /** The internal reference to the sharedObject-Node. */
    private Node root = null;    

    /** The node where the proxy is anchored */
    private Node proxy;

    /** This is used for broadcasting messages */
    private Network postOffice;

    /**
     * Routes for the world's Network nodes; update and delete walk this list.
     */
    private Vector states = new Vector();

    private float offset;
    
    /**
     * Kept so the Gate observers stay referenced for the world's lifetime.
     */
    private Vector gates = new Vector();

    /**
     * This is the only constructor for this class.
     * 
     * @param pair receives the copy of a <loaded> object.
     * @param vpCount selects the viewpoint to bind.
     */
    public WorldObject(SO pair, Browser browser, Network post, Beta deck, int vpCount) throws ConsumerException
    {                        
	name = pair.getName();

        postOffice = post;

	Node trans = pair.getTransform();
        
	Node[] nodes;

	nodes = ((EventOutMFNode) trans.getEventOut("children_changed")).getValue();

	if (nodes == null) {
	    System.out.println(name+" nodes not loaded !");
	    return;
	}

        // Default eye height, used when no NavigationInfo supplies avatarSize.
        offset = 1.6F;
        boolean vpFired, fogFired, backFired, infoFired;
        vpFired = fogFired = backFired = infoFired = false;
        Node info = null;
        Node[] children;
        try {
            // Reads the same children again as nodes above, this time wrapped so a failure becomes
            // a ConsumerException.
            children = 
                ((EventOutMFNode) pair.getTransform().getEventOut("children_changed")).getValue();
        } catch (Exception e) {
            System.out.println("PANIC : can't get world nodes "+e);
            throw new 
                ConsumerException("Error accessing loaded world !");
        }

        // get the info group
        for (int i=0; i<children.length; i++) {
            // The first Group among the top-level children is taken as the info group; later
            // groups are ignored.
            if (children[i].getType().equals("Group")) {
                info = children[i];
                break;
            }
        }

        if (info == null) {
            System.err.println("PANIC : Couldn't get Info node !");
            throw new
                ConsumerException("Loaded world format is wrong !");
        }

        children = 
            ((EventOutMFNode) info.getEventOut("children")).getValue();

        System.out.println("Parsing world : "+children.length+" children ");

        // With a positive vpCount the Viewpoint with index vpCount-1 in the info group is bound:
        // vpCount 1 binds the first, 3 the third. A count of 0 counts as fired, so no viewpoint is
        // bound.
        if (vpCount>0) {
            vpCount -= 2;
        } else if (vpCount == 0) {
            vpFired = true;
        }

        for (int i=0; i<children.length; i++) {
            System.out.println("Node "+i+" "+
                    children[i].getType());
            if (children[i].getType().equals("ProximitySensor")) {
                proxy = children[i];
            } else if (children[i].getType().startsWith("Network")) {
                // Register to network
                Route state = new Route(children[i], postOffice);
                state.setName(name+"_"+state.getName());
                states.addElement(state);
                postOffice.addConsumer(state);
            } else if (children[i].getType().equals("Matrix_Gate")) {
                gates.addElement(new Gate(children[i], deck));
            } else if (children[i].getType().equals("Viewpoint")) {
                if (!vpFired) {
                    if (vpCount == -1) {
                        EventInSFBool bind = 
                            (EventInSFBool) children[i].getEventIn("set_bind");
                        bind.setValue(true);
                        vpFired = true;
                    } else {
                        vpCount--;
                    }
                }                
            } else if (children[i].getType().equals("Fog")) {                
                // Only the first Fog, Background and NavigationInfo are bound; later ones are
                // skipped.
                if (!fogFired) {
                    EventInSFBool bind = 
                        (EventInSFBool) children[i].getEventIn("set_bind");
                    bind.setValue(true);
                    fogFired = true;
                }                
            } else if (children[i].getType().equals("Background")) {
                if (!backFired) {
                    EventInSFBool bind = 
                        (EventInSFBool) children[i].getEventIn("set_bind");
                    bind.setValue(true);
                    backFired = true;
                }                
            } else if (children[i].getType().equals("NavigationInfo")) {
                if (!infoFired) {
                    EventInSFBool bind = 
                        (EventInSFBool) children[i].getEventIn("set_bind");
                    bind.setValue(true);

                    float[] offs =
                        ((EventOutMFFloat) children[i].getEventOut("avatarSize")).getValue();

                    // The second avatarSize entry is the avatar's height; it becomes the offset
                    // below eye level.
                    offset = offs[1];
                    infoFired = true;
                }                
            } else {
                System.out.println("Hickup with "+i+"th node "+children[i].getType());
            }
        }
    }
    
    /**
     * This is the avatar height taken from the NavigationInfo.
     */
    public float getOffset() {
        return offset;
    }


    /**
     * This is a reference to the proxy.
     */    
    public Node getProxy()
    {
	return proxy;
    }
    
    /**
     * This returns the objects name as a VRML DEF.
     * 
     * @return the String with name.
     */
    public String getName()
    {
	return name;
    }
    
    /**
     * A WorldObject should not receive any Message.
     * 
     * @exception throws a ConsumerException if a message arrives.
     */
    public void handleMessage(String tag, Field data) 
	throws ConsumerException
    {    
        throw new ConsumerException("WorldObject should not receive any messages !");
    }
    
    /**
     * Updates all registered states.
     */   
    public void update() {
        // for state messages!   
        Enumeration en = states.elements();
        while (en.hasMoreElements()) {
            ((RealTimeConsumer) en.nextElement()).update();
        }        
    } // end of update()
    
    /**
     * Removes all registered states from the network.
     */
    public void delete() throws RuntimeException {
        Enumeration en = states.elements();
        while (en.hasMoreElements()) {
            postOffice.removeConsumer(((RealTimeConsumer) en.nextElement()).getName());
        }

        // The list is emptied so a second delete or update finds no stale routes.
        states.removeAllElements();
    }
} // end of class WorldObject
