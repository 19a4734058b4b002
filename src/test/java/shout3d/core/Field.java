/*
 * Test stand-in for the Shout3D engine, enough to run the custom_nodes Network* nodes.
 */
package shout3d.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A node's field: each value set is told to every observer.
 */
public class Field {
  private final Map<FieldObserver, Object> observers = new LinkedHashMap<>();
  protected Object value;

  public Field(Node owner, String name, int type, Object value) {
    this.value = value;
  }

  public void addFieldObserver(FieldObserver observer, Object userData) {
    observers.put(observer, userData);
  }

  public void removeFieldObserver(FieldObserver observer) {
    observers.remove(observer);
  }

  protected void set(Object newValue) {
    value = newValue;
    for (Map.Entry<FieldObserver, Object> e : new LinkedHashMap<>(observers).entrySet())
      e.getKey().onFieldChange(this, e.getValue());
  }
}
