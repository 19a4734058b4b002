/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

import java.util.Vector;

/**
 * An eventOut of a node: holds its last value and tells its observers of each new one. Type codes
 * as in EventIn.
 */
public class EventOut {
  private int type;
  private Object value;
  private Vector observers = new Vector();
  private Vector userData = new Vector();

  public EventOut(int type, Object value) {
    this.type = type;
    this.value = copy(value);
  }

  public int getType() {
    return type;
  }

  public void advise(EventOutObserver observer, Object data) {
    synchronized (observers) {
      observers.addElement(observer);
      userData.addElement(data);
    }
  }

  /** The current value, as stored. */
  public Object get() {
    return value;
  }

  /** Stores a new value and calls every observer with it, as the browser does when it fires. */
  public void set(Object newValue) {
    Object[] obs, data;
    synchronized (observers) {
      value = copy(newValue);
      obs = observers.toArray();
      data = userData.toArray();
    }
    double time = System.currentTimeMillis() / 1000.0;
    // Observers run on the caller's thread before set returns in this stub, unlike a VRML browser,
    // which calls them from its own thread.
    for (int i = 0; i < obs.length; i++)
      ((EventOutObserver) obs[i]).callback(this, time, data[i]);
  }

  /** Copies arrays (one level into arrays of arrays) so callers never share a stored value. */
  public static Object copy(Object v) {
    if (v instanceof float[][]) {
      float[][] a = ((float[][]) v).clone();
      for (int i = 0; i < a.length; i++) a[i] = a[i].clone();
      return a;
    }
    if (v instanceof float[]) return ((float[]) v).clone();
    if (v instanceof int[]) return ((int[]) v).clone();
    if (v instanceof Object[]) return ((Object[]) v).clone();
    return v;
  }

  /** Makes the eventOut class of a type code with its first value. */
  public static EventOut make(int type, Object value) {
    switch (type) {
    case 1: return new EventOutSFBool(value);
    case 2: return new EventOutSFImage(value);
    case 3: return new EventOutSFTime(value);
    case 4: return new EventOutSFColor(value);
    case 5: return new EventOutMFColor(value);
    case 6: return new EventOutSFFloat(value);
    case 7: return new EventOutMFFloat(value);
    case 8: return new EventOutSFInt32(value);
    case 9: return new EventOutMFInt32(value);
    case 10: return new EventOutSFNode(value);
    case 11: return new EventOutMFNode(value);
    case 12: return new EventOutSFRotation(value);
    case 13: return new EventOutMFRotation(value);
    case 14: return new EventOutSFString(value);
    case 15: return new EventOutMFString(value);
    case 16: return new EventOutSFVec2f(value);
    case 17: return new EventOutMFVec2f(value);
    case 18: return new EventOutSFVec3f(value);
    case 19: return new EventOutMFVec3f(value);
    default: throw new IllegalArgumentException("field type " + type);
    }
  }
}
