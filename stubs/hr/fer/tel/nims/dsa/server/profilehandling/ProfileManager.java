/*
 * Stand-in for the SIP signaling server (the maker's own server, which can't be had here).
 */
package hr.fer.tel.nims.dsa.server.profilehandling;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Turns service profiles into DOM documents.
 */
public class ProfileManager {

  public Document getDocumentFromString(String profile) throws IOException, SAXException {
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(new StringReader(profile)));
    } catch (ParserConfigurationException e) {
      throw new IOException(e.toString());
    }
  }
}
