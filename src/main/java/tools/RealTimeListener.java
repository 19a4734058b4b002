/*
 * Keeps one inner Listener per object name, registers it as a RealTimeConsumer with the Backend,
 * and turns each real-time value it receives into a log line passed to the owning NetListener's
 * writeln. addObject and removeObject keep the Hashtable and the Backend's consumers in step.
 */
package tools;

import java.util.Hashtable;

/**
 * This is a single class that logs all RealTimeMessages received
 * through its NetListener.
 *
 */

public class RealTimeListener {
  
  class Listener implements matrix.deck.RealTimeConsumer {
    private String name;
    public Listener(String name) {
      this.name = name;
    }
    public String getName() {
      return name;
    }
    public void handleMessage(String name, matrix.vrml.Field oldval) throws matrix.deck.ConsumerException {
      if (!name.equals(this.name)) throw new matrix.deck.ConsumerException(this.name+" matches not "+name);
      // Rotations print four floats, 3D vectors three, strings their text; any other field type
      // logs only its type code.
      if (oldval.getType() == matrix.vrml.Field.SFROTATION) {
	float[] quad = ((matrix.vrml.SFRotation)oldval).getValue();
	log(name+" Rot "+quad[0]+" "+quad[1]+" "+quad[2]+" "+quad[3]);
      } else if (oldval.getType() == matrix.vrml.Field.SFVEC3F) {
	float[] quad = ((matrix.vrml.SFVec3f)oldval).getValue();
	log(name+" Vec "+quad[0]+" "+quad[1]+" "+quad[2]);
      } else if (oldval.getType() == matrix.vrml.Field.SFSTRING) {
	log(name+" Str "+((matrix.vrml.SFString)oldval).getValue());
      } else {
	log(name+" "+oldval.getType());
      }
    }
    public void update() {
      return;
    }
    public void delete() {
    }
  }


  // The postoffice and hashtable
  private matrix.deck.Backend postOffice;
  private Hashtable listeners;

  // parent for log etc.
  private NetListener parent;

  public RealTimeListener(matrix.deck.Backend office, NetListener parent) {
    postOffice = office;
    this.parent = parent;
    listeners = new Hashtable();
  }
 
  public void addObject(String name) {
    Listener object = new Listener(name);
    // Putting a name that is already present replaces the earlier Listener in the table.
    listeners.put(name, object);
    postOffice.addConsumer(object);
  }

  public void removeObject(String name) {
    Listener object = (Listener)listeners.get(name);
    // Names that were never added are ignored.
    if (object == null) return;
    object.delete();
    postOffice.removeConsumer(name);
    listeners.remove(name);
  }

  public void log(String line) {
    parent.writeln(line);
  }
}
