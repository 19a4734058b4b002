/*
 * Stand-in for the VRML browser's Script API (no VRML browser exists here).
 */
package vrml.node;

import vrml.Event;

/**
 * A Script node's Java class; the browser calls processEvent for each event that reaches it.
 */
public abstract class Script {
  public void processEvent(Event event) {
  }
}
