package matrix.deck.eai;

import java.io.IOException;

import matrix.deck.ConsumerException;
import matrix.deck.Network;
import matrix.deck.RealTimeConsumer;
import matrix.vrml.Field;
import matrix.vrml.InvalidFieldException;

import vrml.external.Node;
import vrml.external.field.EventIn;
import vrml.external.field.EventOut;
import vrml.external.field.EventOutObserver;
import vrml.external.field.EventOutSFBool;
import vrml.external.field.EventOutSFString;

/**
 * This class receives and handles user added VRML Network Nodes.
 * It creates EventOut from VRML and converts them
 * in messages to be sent to the other participants.
 * The messages are created from the <field> nodes ansd send over the peers
 * network.
 * CAUTION : The network must exist and all names must match.
 * 
 */
public class Route implements RealTimeConsumer, EventOutObserver, Runnable {
    
    /** name of the route */
    private String name;
    
    /** The node in VRML to be handled. */
    private Node myNode;
    
    /** If this flag is set, only the last event is send in regular intervals.*/
    private boolean continous = false;

    /**
     * Set by callback in continuous mode and cleared by the sender thread as it takes the pending
     * value, so a value set during the send is sent on the next pass.
     */
    private volatile boolean valChanged = false;
	    
    /** If this flag is set, the own messages are handled too.*/
    private boolean echo = false;
    
    /** If this flag is true, new messages are never send. */
    private volatile boolean dead = false;
            
    /** This is the EventOut from the node. */
    private EventOut callingEvent;
    
    /** this is the EventIn to set received values */
    private EventIn fromnet;
    
    /** This is used for send messages over the network. */
    private Network postOffice;

    /** The value converted from the last event */
    private Field val = null;
    
    /** The last value sent or received */
    private Field lastVal = null;
    
    /** To get esasyer access to the type of the EventOut */
    private int type;
    
    /** For running in speicfic interval */
    private volatile Thread runner = null;
    
    /**
     * The only constructor for the Route class.
     * 
     * @param netnode is the VRML which handles the connection to the other side.
     * @param post is the network the messages are sent over.
     * @exception throws RuntimeException from the impossible connection to
     * the networks EventOut.
     */
    public Route(Node netnode, Network post) throws RuntimeException
    {
	postOffice = post;
	myNode = netnode;
	// The tag, cont and echo fields are read once at construction; later changes in the VRML node
	// are not seen.
	name = ((EventOutSFString) myNode.getEventOut("tag")).getValue();
        continous = ((EventOutSFBool) myNode.getEventOut("cont")).getValue();        
        echo = ((EventOutSFBool) myNode.getEventOut("echo")).getValue();        
	callingEvent = myNode.getEventOut("value_tonet");
        fromnet = myNode.getEventIn("value_fromnet");
	
	type = callingEvent.getType();
	
	// Observation starts before lastVal is built, so a callback may set val while the constructor
	// is still running.
	callingEvent.advise(this, new Integer(0));
        try {
            // Seeds lastVal with the current field so update can resend a value before any event
            // or message has arrived.
            lastVal = Field.makeField(callingEvent);
        } catch (InvalidFieldException e) {
            System.err.println("Route "+name+" exeption in constructor "+e);    
        }
        // Only continuous routes get a sender thread; other routes send directly from callback.
        if (continous) {
            runner = new Thread(this, name);
            runner.start();
        }
    }
    
    
    public void setName(String name) {
	this.name = name;
    }
    
    public String getName() {
	return name;
    }

    public void handleMessage(String tag, Field data) 
	throws ConsumerException 
    {
        // A message for another tag is rejected, so the network must dispatch by the same name
        // this route carries.
        if (!tag.equals(name)) {
            throw new ConsumerException(name+" matches not "+tag);
        }
        try {
            Field.setEventIn(fromnet, data);
            // Received values also become lastVal, so update resends what came in from the network
            // as well as what went out.
            lastVal = data;
        } catch (Exception e) {
            throw new ConsumerException(name+"\n\t"+e);
        }        
    }
    
    /**
     * The update method sends the last known value again.
     */
    public void update() {        
	try {
            if (lastVal != null) {
                // Resends pass false for echo, so a refresh is not handed back to this peer even
                // when echo is set.
                postOffice.sendRealTime(name, lastVal, false);
            }
	} catch (IOException e) {
	    System.err.println("IOEx in route "+name+"\n\t"+e);
        }
    }
    
    // this is the run thread for a particular route
    public void run() 
    {
        // The loop ends once delete sets runner to null, because the running thread no longer
        // matches it.
        while (Thread.currentThread() == runner) {
                        
            try {
                if (valChanged) {                    
                    valChanged = false;
                    // Only the newest value since the last pass is sent; at 100 ms sleeps that is
                    // at most about ten messages a second, however fast events arrive.
                    postOffice.sendRealTime(name, val, echo);
                    lastVal = val;                    
                }                
                Thread.sleep(100);
            } catch(InterruptedException e){
                // ignore
            } catch (IOException e) {
                System.err.println("IOEx in route "+name+".run\n\t"+e);                
            }
        }
    }
    
    
    /**
     * the callback method is raised from the EventOut of the Route node in VRML.
     * It takes the value and prepares it for transmission. The last good one is allways
     * stored and set, after send.
     * 
     * @param value is the value from the EventOut.
     * @param time is the time in vrml-world.
     * @param local has the stored index_number from netcall.
     */
    public void callback(EventOut value, double time, Object local)
    {        
        // a deleted route forwards nothing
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

            // Converted even in continuous mode; the thread later sends whatever val holds at that
            // moment.
            val = Field.makeField(value);
            
            if (!continous) {
                postOffice.sendRealTime(name, val, echo);
                lastVal = val;
                valChanged = false;
            } else {
                valChanged = true;
            }
        } catch (Exception e) {
            System.err.println("Error converting msg from "+local+":"+e);
            return;
        }
    }            
    
    public void delete() throws RuntimeException {
        // Clearing runner stops the sender thread and dead stops callback from forwarding; the
        // network consumer itself is not removed here.
        runner = null;
        dead = true;
    }
    
}
