package matrix.deck.eai;

import java.io.IOException;
import java.util.Date;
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
import vrml.external.field.EventInSFInt32;
import vrml.external.field.EventInSFRotation;
import vrml.external.field.EventInSFVec3f;
import vrml.external.field.EventOut;
import vrml.external.field.EventOutMFNode;
import vrml.external.field.EventOutMFString;
import vrml.external.field.EventOutObserver;
import vrml.external.field.EventOutSFRotation;
import vrml.external.field.EventOutSFString;
import vrml.external.field.EventOutSFVec3f;

/**
 * This class is a user-created avatar.
 * 
 */
public class UserAvatar implements RealTimeConsumer, EventOutObserver, Runnable {
    
    /** peers name */
    private String name;
    
    /** This is used for send messages over the network. */
    private Network postOffice;
 
    /**
     * True while this avatar is shown; callback then ignores proxy moves.
     */
    private boolean show = false;
    
    /** The node of the avatar proxy. */
    private Node proxy;
    
    /** The node of the avatar. */    
    private Node avatar = null;
    
    /** This is the eventIn to bind the viewpoint in avatar. */    
    private EventInSFBool bind;
    
    /** This is the eventIn of the transform in avatar to set the postion. */    
    private EventInSFVec3f pos;
    
    /** This is the eventIn of the transform in avatar to set the orientation. */
    private EventInSFRotation rot;
    
    /** This is the eventIn of the Switch-node to which the children (of the avatar) are asigned. */    
    private EventInSFInt32 which;

    /** The avatars offset */
    private SFVec3f offset = new SFVec3f(0,-1.6F,0);

    /** The current position. */
    private SFVec3f posVal;
    
    /** The current orientation. */
    private SFRotation rotVal;

    /**
     * Routes for the Network nodes found among the shared object's states; each is registered with
     * the network under name plus "_" plus its own tag.
     */
    private Vector states = new Vector();
    
    /** This is the eventOut of the proxy for Position. */
    private EventOut proxyPos;
    
    /** This is the eventOut of the proxy for rotation. */
    private EventOut proxyRot;

    private EventOut ch;
    
    private volatile boolean posChanged = false;
    
    private volatile boolean rotChanged = false;
    
    /** If this flag is true, new messages are never send. */
    private volatile boolean dead = false;

    private volatile Thread runner = null;

    /**
     * Only notInMotionBehaviour gets the null initializer; both start as null anyway as instance
     * fields.
     */
    private String inMotionBehaviour, notInMotionBehaviour = null;

    private Date lastMoved = null;
    
    /**
     * The only constructor.
     * 
     * @param pair is the loaded object holding the user-created avatar.
     * @param net is the network the messages are sent over.
     * @param browser is used to create the avatar wrapper.
     * @param pro is a reference to the ProximitySensor.
     * @param deck receives the gestures of the avatar.
     * @exception throws RuntimeExceptions because of different cases, when
     * eventIn/eventOut are impossible to get.
     */
    public UserAvatar(SO pair, Network net, Browser browser, Node pro, Beta deck) throws RuntimeException
    {
	name = pair.getName();
        postOffice = net;
	proxy = pro;

	Node trans = pair.getTransform();

	Node nodes[];

	nodes = ((EventOutMFNode) trans.getEventOut("children_changed")).getValue();

	// With no loaded children the constructor returns early, leaving pos, rot, which, bind and
	// runner unset, so show, hide and update on such an object meet null fields.
	if (nodes == null) {
	    System.out.println(name+" nodes not loaded !");
	    return;
	}

        // Only the first loaded child is examined; an empty array makes nodes[0] throw here.
        if (nodes[0].getType().equals("SharedObject")) {
            Node so = nodes[0];
            Node[] st;
            st = ((EventOutMFNode) so.getEventOut("states_changed")).getValue();
            System.out.println(name+" is shared object with "+st.length+" states.");
            if (st.length != 0) {
                // parse to get the nodes and register them
                for (int i=0; i<st.length; i++) {
                    if (st[i].getType().startsWith("Network")) {
                        Route route = new Route(st[i], postOffice);
                        // Prefixing with the avatar's name keeps routes of different avatars apart
                        // on the shared network.
                        route.setName(name+"_"+route.getName());
                        postOffice.addConsumer(route);
                        states.addElement(route);
                    }
                }
            }
        }
        
	Node help[];

	// Wraps the loaded nodes in a Switch with a collision-free transform, a name label 3 units
	// above the avatar and a viewpoint at 0 3 5 that is bound when shown.
	help = browser.createVrmlFromString (
	    "PROTO Avatar ["+
	    "eventIn SFVec3f position "+
	    "eventIn SFRotation rotation "+
	    "exposedField MFNode children []"+
	    "eventIn SFBool bind "+
	    "eventIn SFInt32 which "+
	    "] { "+
	    "Switch { "+
	    "whichChoice IS which "+
	    "choice ["+
	    "Collision { "+
	    "collide FALSE children ["+
	    "Transform { "+
	    "translation IS position "+
	    "rotation IS rotation "+
	    "children [ "+
	    "Transform { "+
	    "rotation 0 1 0 3.141592 "+
	    "children IS children "+
	    "}, "+
	    "Transform { "+
	    "children [ "+
	    "Transform { "+
	    "translation 0 3 0 "+
	    "children [ "+
	    "Billboard { "+
	    "children [ "+
	    "Shape { " +
	    "geometry Text { "+
	    "string [\""+name.substring(1)+"\"] "+
	    "maxExtent 4"+
	    "fontStyle FontStyle { "+
	    "family [\"SANS\"] "+
	    "justify \"MIDDLE\" "+
	    "} }"+
	    "}"+
	    "]}]"+
	    "}]},"+
	    "Viewpoint { "+
	    "set_bind IS bind "+
            "jump TRUE "+
	    "position 0 3 5 "+
	    "} "+
	    "] }"+
	    "] }"+
	    " ] "+
	    "} }"+
	    "Avatar {} ");
	
        try {
            // check event gestures
            
            EventOut gestures = nodes[0].getEventOut("gestures");
            
            if (gestures == null) throw new InvalidEventOutException();
            
            // gestures must be an MFString
            if (gestures.getType() != 15) {
                throw new InvalidEventOutException();                
            }
            
            deck.addBehavs(((EventOutMFString) gestures).getValue());
            
            // ok it is a BOMU - model...
            avatar = nodes[0];
            System.out.println(name+" is BOMU avatar");            
        } catch (InvalidEventOutException e) {                        
            avatar = null;
            System.out.println(name+" is not BOMU VRML");
        } catch (NullPointerException e) {                        
            avatar = null;
            System.out.println(name+" is not BOMU VRML");
        }

        if (avatar != null) {
            // Behaviour names are only looked up on gesture avatars; if either is missing both are
            // cleared so run never triggers one alone.
            try {
                EventOutSFString eosfs =
                    (EventOutSFString )nodes[0].getEventOut("inMotionBehaviour");
                inMotionBehaviour = eosfs.getValue();

                eosfs =
                    (EventOutSFString )nodes[0].getEventOut("notInMotionBehaviour");
                notInMotionBehaviour= eosfs.getValue();                

                System.out.println("inMotionBehaviour -> "+inMotionBehaviour);
                System.out.println("notInMotionBehaviour -> "+notInMotionBehaviour);
            } catch (Exception e) {
                inMotionBehaviour = null;
                notInMotionBehaviour = null;
                System.out.println("avatar does not define motion behaviours");
            }
        }
        

	Node ava = help[0];
	
	EventInMFNode setChildren;
	
	setChildren = (EventInMFNode) ava.getEventIn("set_children");	
	
	// The loaded nodes move into the wrapper, and the wrapper then replaces them as the
	// transform's children.
	setChildren.setValue(nodes);
	
	setChildren = (EventInMFNode) trans.getEventIn("set_children");
	
	setChildren.setValue(help);
	
	pos = (EventInSFVec3f) ava.getEventIn("position");
	rot = (EventInSFRotation) ava.getEventIn("rotation");
	which = (EventInSFInt32) ava.getEventIn("which");
        bind = (EventInSFBool) ava.getEventIn("bind");
	
	// -1 selects no choice, so the avatar starts hidden until show is called.
	which.setValue(-1);

	proxyPos = proxy.getEventOut("position_changed");
	// The proxy's position is shifted by offset, 1.6 below by default; a proxy at 0 1.6 0 gives
	// the avatar at 0 0 0.
	posVal = offset.plus(new SFVec3f(((EventOutSFVec3f) proxyPos).getValue()));
	// Both pose flags start true so the first run pass broadcasts the initial pose.
	posChanged = true;
        pos.setValue(posVal.getValue());
	
	proxyRot = proxy.getEventOut("orientation_changed");
	rotVal = new SFRotation(((EventOutSFRotation) proxyRot).getValue());
	rotChanged = true;
        rot.setValue(rotVal.getValue());

        // Observers are added only after pos and rot are set, since callback writes to them.
        proxyPos.advise(this, new Integer(0));
        proxyRot.advise(this, new Integer(0));
	
        runner = new Thread(this, name);
        runner.start();
    }
    
    public void show()
    {
	show = true;
	which.setValue(0);
        bind.setValue(true);
    }
    
    public void hide()
    {
	show = false;
	which.setValue(-1);
        bind.setValue(false);
    }

    public void setOffset(float off) {
        // The offset is stored negated: an eye height of 1.8 gives 0 -1.8 0. Values already taken
        // from the proxy are not recomputed.
        offset = new SFVec3f(0,-off,0);
    }
    
    public String getName() {
	return name;
    }
    

    /**
     * This method receives a message with correct tag and the value.
     * The value will be converted into a VRML-field and this will be given
     * to VRML.
     * The names of the gestures are also broadcasted. The avatar triggers the
     * appropriate eventIn then.
     * 
     * @param data holds the value of the field in all supported primitive
     * VRML Types.
     */
    public void handleMessage(String tag, Field data) 
	throws ConsumerException 
    {
        if (!tag.equals(name)) {
	    throw new ConsumerException(name+" matches not "+tag);
	}
	try {
	    if (data.getType() == Field.SFVEC3F) {
		pos.setValue(((SFVec3f) data).getValue());		
	    } else if (data.getType() == Field.SFROTATION) {
		rot.setValue(((SFRotation) data).getValue());		
	    } else if (data.getType() == Field.SFSTRING) {
		// Strings are gesture names and only gesture avatars have eventIns for them.
		if (avatar == null) {
		    throw new ConsumerException("Wrong field type for " 
						+ name);
		}
                System.out.println("try to trigger "+((SFString) data).getValue());
                try {
                    // The string names an SFBool eventIn on the avatar, which is set true to play
                    // that gesture.
                    EventInSFBool ev = (EventInSFBool) 
                        avatar.getEventIn(((SFString) data).getValue());

                    ev.setValue(true);
                    System.out.println("triggered "+((SFString) data).getValue());
                } catch (Exception e) {
		    System.err.println(name+" err setting "+
                                ((SFString) data).getValue()+
				       "\n\t"+e);
                }
                
	    }
	} catch (IllegalArgumentException e) {	    
	    System.err.println("Wrong type in " + name + "\n\t"+e);
	}
    }
    

    /**
     * The update method sends the current pose again, followed by the
     * values of the states.
     */
    public void update() {
	try {
            if (posVal != null) {
                // Clearing the flags stops run from sending the same pose again right after this
                // refresh.
                posChanged = false;
                postOffice.sendRealTime(name, posVal, false);
            }
            if (rotVal != null) {
                rotChanged = false;                    
                postOffice.sendRealTime(name, rotVal, false);
            }
	} catch (IOException e) {
	    System.err.println("IO in "+name+".update\n\t"+e);
        } // end catch        
        // for state messages!   
        Enumeration en = states.elements();
        while (en.hasMoreElements()) {
            ((Route) en.nextElement()).update();
        }        
    } // end of update()
    
    public void delete() throws RuntimeException {
        runner = null;
        dead = true;
        Enumeration en = states.elements();
        while (en.hasMoreElements()) {
            // Routes are removed from the network but their own sender threads are not stopped
            // here.
            postOffice.removeConsumer(((Route) en.nextElement()).getName());
        }
    }
    
    // this is the run thread for a particular avatar
    public void run() {
	while (Thread.currentThread() == runner) {
            // moving if anything changed since the last pass
            boolean moved = posChanged || rotChanged;
            
            try {
                if (posChanged) {
                    posChanged = false;
                    postOffice.sendRealTime(name, posVal, false);
                }
                
                if (rotChanged) {                    
                    rotChanged = false;                    
                    postOffice.sendRealTime(name, rotVal, false);
                }

                // switch behaviour when motion starts or stops
                if (inMotionBehaviour != null) {   
                    if (moved) {
                        // lastMoved only marks that motion is in progress: the start behaviour
                        // fires once per motion, and the stop behaviour once on the first quiet
                        // pass of 100 ms.
                        if (lastMoved == null) {
                            lastMoved = new Date();
                            trigger(inMotionBehaviour);
                        } 
                    } else {
                        if (lastMoved != null) {
                            lastMoved = null;
                            trigger(notInMotionBehaviour);
                        }
                    }
                }
                Thread.sleep(100);
            } catch (InterruptedException e) {                
                // ignore
            } catch (IOException e) {
                System.err.println("IOEx in "+name+".run\n\t"+e);
	    }
        }
    } // end of run()
    
    /**
     * The callback is raised from the eventOuts of the proxy.
     * It stores the new pose and sets it on the avatar, unless the avatar
     * is shown or deleted.
     *
     * @param value is a VRML-eventOut.
     */
    public void callback(EventOut value, double time, Object data)
    {
        // While shown, the user looks through this avatar's viewpoint, so proxy updates are not
        // applied to it.
        if (show) {
            return;
        }

        if (dead) {
            return;
        }
        
        
        try {
            if (value == null) {
                System.err.println("Got null value from "+name);
                return;
            }        
            if (!(value instanceof EventOut)) {
                System.err.println("value of class "+ 
                        value.getClass().getName() +" from "+name);
                return;
            }

            // 12 = SFRotation, 18 = SFVec3f
            switch (value.getType()) {
                case 12:
                {
                    rotVal = 
                        new SFRotation(((EventOutSFRotation) value).getValue());

                    rotChanged = true;
                    rot.setValue(rotVal.getValue());
                    break;
                }
                case 18:
                {                    
                    // add users height to avatars                    
                    posVal = 
                        offset.plus(new SFVec3f(((EventOutSFVec3f) value).getValue()));
                    posChanged = true;
                    pos.setValue(posVal.getValue());
                    break;
                }
                default:
                {
                    System.err.println("HUH wrong value type for "+name);
                    break;
                }
            } // end switch()            
	} catch (Exception e) {
	    System.err.println("Error converting msg from "+name+"\n\t"+e);
	}
    }

    public void trigger(String behav) {
        try {            
            // Gestures are sent with echo true so this peer's own avatar plays them too.
            postOffice.sendRealTime(name, new SFString(behav), true);
        } catch (IOException e) {            
            System.err.println(name+" error posting "+behav+"\n\t"+e);
        }
    }    
} // end of class UserAvatar
