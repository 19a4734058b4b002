/*
 * Stand-in for the SIP signaling server (the maker's own server, which can't be had here).
 */
package hr.fer.tel.nims.dsa.server.serviceprofilehandler;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import hr.fer.tel.nims.dsa.server.profilehandling.ProfileManager;

/**
 * Reads parts of a service profile given as XML text.
 */
public class ProfileParser {

  /** The first element of that name in the profile, as XML text; null if there is none. */
  public String getParameter(String profile, XmlElement element) {
    Element e = find(profile, element);
    if (e == null)
      return null;
    try {
      StringWriter out = new StringWriter();
      javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      t.transform(new DOMSource(e), new StreamResult(out));
      return out.toString();
    } catch (Exception ex) {
      throw new IllegalArgumentException(ex.toString());
    }
  }

  /** The text of the first element of that name in the profile; null if there is none. */
  public String getParameterValue(String profile, XmlElement element) {
    Element e = find(profile, element);
    return e == null ? null : e.getTextContent().trim();
  }

  private Element find(String profile, XmlElement element) {
    try {
      Element root = new ProfileManager().getDocumentFromString(profile).getDocumentElement();
      if (root.getNodeName().equals(element.getName()))
        return root;
      NodeList list = root.getElementsByTagName(element.getName());
      return list.getLength() == 0 ? null : (Element) list.item(0);
    } catch (Exception ex) {
      throw new IllegalArgumentException("profile not readable: " + ex);
    }
  }
}
