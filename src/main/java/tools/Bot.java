package tools;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A Bot connects to the Deck, listens to consumers in a resource-file
 * and updates them.
 *
 * See BotConsumer for an overview of the implementers.
 */

public class Bot implements matrix.deck.NetworkListener {

  // The network-connection
  private matrix.deck.Backend net;

  // The consumer-list
  private Vector consumers = new Vector();

  // MAIN
  public static void main(String args[]) throws Exception {
    if (args.length < 1) {
      System.err.println("Usage : java tools.Bot resourcefile");
      return;
    }

    // Run
    try {
      // Constructing the Bot reads the whole resource file, connects and starts every consumer
      // before returning, so any failure in that chain ends up in the catch below.
      Bot me = new Bot(args[0]);

      // Wait loop
      while (System.in.available() == 0) {
	try { Thread.sleep(1000); } catch (InterruptedException e) {}
      }
      me.close();
    } catch (Exception e) {
      System.err.println("Error running Bot "+e);
      System.exit(1);
    }
  }

  // Constructor. Reads in the resourcefile and connects to Deck
  public Bot(String file) throws Exception {
    net = new matrix.deck.Backend(this);

    // Read and parse resource file
    StringTokenizer token;
    BufferedReader fin = new BufferedReader(new FileReader(file));
    // The file is closed however reading, connecting or starting ends.
    try {
    String line = fin.readLine();
    // Skips leading comment lines. An empty file, or one with only comments, has no first line.
    while (line != null && line.startsWith("#"))
      line = fin.readLine();
    if (line == null) throw new java.io.EOFException(file+" has no first line");

    // Parse first line
    token = new StringTokenizer(line, " ");
    String host = token.nextToken();
    int port = Integer.parseInt(token.nextToken());
    String name = token.nextToken();
    String room = token.nextToken();

    System.out.println("Connecting to "+host+":"+port+" as "+name+" in room "+room+".");

    // Read in consumers
    line = fin.readLine();
    // One vector is reused for every consumer line and cleared before each use.
    Vector argvec = new Vector();
    String[] args;
    while (line != null) {
      if (line.length() == 0 || line.startsWith("#")) {line = fin.readLine(); continue;}
      token = new StringTokenizer(line, " ");
      // The first token is a fully qualified class name, which needs a public no-argument
      // constructor.
      Class consumerClass = Class.forName(token.nextToken());
      Object consumerObject = consumerClass.newInstance();
      // A class that does not implement BotConsumer is reported and skipped instead of aborting
      // the whole file.
      if (!(consumerObject instanceof BotConsumer)) {
	System.err.println("Class "+consumerClass+" does not implement BotConsumer");
	line = fin.readLine();
	continue;
      }
      // The remaining tokens become that consumer's args, without the class name.
      argvec.removeAllElements();
      while (token.hasMoreTokens()) {
	argvec.addElement(token.nextToken());
      }
      args = new String[argvec.size()];
      argvec.copyInto(args);
      // The consumer is added to the list before setData, so if setData throws, the exception
      // aborts the constructor with nothing connected yet.
      consumers.addElement(consumerObject);
      ((BotConsumer)consumerObject).setData(net, args);
      line = fin.readLine();
    }
    fin.close();

    // Connect and go
    net.connect(host, port, name, name, room);

    // Start consumers
    Enumeration list = consumers.elements();
    // Consumers start only after connect, in file order.
    while (list.hasMoreElements()) {
      ((BotConsumer)list.nextElement()).start();
    }
    } finally {
      fin.close();
    }
  }

  /**
   * These methods handle the generated or received messages
   */

  public void handleLOGOUT() {
    System.out.println("LOGOUT received ... shutting down");
    System.exit(0);
  }

  public void handleOBJADD(String name, String url) {
    System.out.println("Avatar "+name+"("+url+") added");
    // Each avatar gets a quiet ObjectListener under its name, and handleOBJDEL removes it by that
    // same name.
    net.addConsumer(new ObjectListener(name, false));
  }

  public void handleOBJDEL(String name) {
    net.removeConsumer(name);
    System.out.println("Avatar "+name+" removed");
  }

  public void handleROOM(String name, String url) {
  }

  public void handleMSG(String from, String line) {
    System.out.println(from+" : "+line);
  }

  public void handleWHOIS(String users[]) {
    System.out.print("Userlist : ");
    for (int i = 0 ; i < users.length ; i++)
      System.out.print(users[i]+" ");
    System.out.println("");
  }

  public void handleERROR(String from, String line) {
    System.out.println(from+" : "+line);	
  }

  /**
   * Stop ALL threads and close down Network
   */
  public void close() {
    // Consumers stop before the network disconnects, so their stop() can still remove consumers or
    // delete shared objects.
    Enumeration list = consumers.elements();
    while (list.hasMoreElements()) {
      ((BotConsumer)list.nextElement()).stop();
    }
    net.disconnect();
    net.close();
  }

}
