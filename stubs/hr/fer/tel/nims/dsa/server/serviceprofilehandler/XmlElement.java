/*
 * Stand-in for the SIP signaling server (the maker's own server, which can't be had here).
 */
package hr.fer.tel.nims.dsa.server.serviceprofilehandler;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Names an element of a service profile to look for.
 */
public class XmlElement {
  private String name;
  private String value;

  public XmlElement(String name, String value, Hashtable attributes, Vector children) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
