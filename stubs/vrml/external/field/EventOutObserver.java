/*
 * Stand-in for the VRML browser's External Authoring Interface (no VRML browser exists here).
 */
package vrml.external.field;

public interface EventOutObserver {
  void callback(EventOut value, double timeStamp, Object userData);
}
