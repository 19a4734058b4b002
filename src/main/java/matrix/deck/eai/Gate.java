package matrix.deck.eai;

import vrml.external.Node;
import vrml.external.field.EventOut;
import vrml.external.field.EventOutObserver;
import vrml.external.field.EventOutSFString;

/**
 * This class receives and handles firing gates.
 * It listens to the isActive EventOut of a gate node in VRML
 * and hands the fired value to the deck.
 */
public class Gate implements EventOutObserver {
        
    private Beta deck;

    private Node gate;

    private EventOut callingEvent;

    private String target;
    
    /**
     * The only constructor for the Gate.
     * 
     * @param gate is the VRML gate node to listen to.
     * @param brain is the deck which is told about fired gates.
     * @exception throws RuntimeException from the impossible connection to
     * the gates EventOut.
     */
    public Gate(Node gate, Beta brain) throws RuntimeException
    {
        deck = brain;

        this.gate = gate;

        // Registers this object as observer of the node's isActive event; every change then
        // arrives in callback with the Integer 0 as local data.
        callingEvent = gate.getEventOut("isActive");
	callingEvent.advise(this, new Integer(0));
    }
    
    /**
     * the callback method is raised from the EventOut of the Gate node in VRML.
     * 
     * @param value is the value from the EventOut.
     * @param time the time in vrml-world
     * @param local the integer assigned to this node
     */
    
    public void callback(EventOut value, double time, Object local)
    {
        try {
            if (value == null) {
                System.err.println("Got null value from gate");
                return;
            }        
            // Only SFString events are forwarded, because the deck is handed the string value; any
            // other event type is logged and dropped.
            if (!(value instanceof EventOutSFString)) {
                System.err.println("value of class "+ 
                           value.getClass().getName() +" from gate");
                return;
            }

            deck.gateFired(((EventOutSFString) value).getValue());
	} catch (Exception e) {
	    System.err.println("Ex in gate "+e);
	}
    }
}
