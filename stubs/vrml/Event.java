/*
 * Stand-in for the VRML browser's Script API (no VRML browser exists here).
 */
package vrml;

/**
 * An event that reaches a Script: the name of the eventIn it arrived at.
 */
public class Event {
  /**
   * Only the name is kept; the Script API's Event also gives the value and time stamp.
   */
  private String name;

  public Event(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
