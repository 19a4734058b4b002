package matrix.deck;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import matrix.vrml.Field;

/**
 * Backend prviceds a basic cover of all of the network stuff. 
 */


public class Backend implements Network, Runnable {
       
  /** The network connection to the session server. */
  private matrix.Connection	net;
  
  /** The 'thread' reading the realtime events. */
  private RealTimeHandler	rtThread;
  
  /** The running network listener. */
  private Thread	runner = null;

  /** the websession port to contact. */
  private int	port = 6666;
  
  /** the id assigned by the server at login. */
  private int	clientID;
  
  /** the name of the user (logged in). */
  private String	name;
  
  /** a pointer to see if we are connected. */
  private volatile boolean	connected = false;
  
  /**
   * Listeners in registration order; adding one already present is ignored. They are called from
   * the "backend" reader thread, not the caller's thread.
   */
  private Vector	listeners;
  
  /**
   * constructor. Creates the (unopened) connection.
   */
  public Backend() throws IOException {
    super();
    net = new matrix.Connection(4096);
    rtThread = new RealTimeHandler();
    listeners = new Vector();
  }
  
  /**
   * constructor. Creates the (unopened) connection and registers a listener.
   */
  public Backend(NetworkListener l) throws IOException {
    super();
    net = new matrix.Connection(4096);
    rtThread = new RealTimeHandler();
    listeners = new Vector();
    addNetworkListener(l);
  }
  
  /**
   * A client needs to login to the Session connector. if a room is provided
   * we will join the named room after logging in. 
   *
   *
   * @param passwd the password.
   * @param room  the name of the room or null.
   */
  public void connect(String host, int port, String name, 
		      String passwd, String room) throws IOException {
    // Only one login per Backend at a time; disconnect or let the reader end before connecting
    // again.
    if (net.isAlive())
      throw new IOException("Allready connected to"+ net.getInetAddress().getHostName());
    matrix.ControlMessage	msg;

    this.name = name;

    // The wait loop below starts from a placeholder MSG so it reads at least once, then discards
    // every message until the server sends LOGIN.
    net.open(host, port);
    // wait for the server's login request
    for (msg = new matrix.ControlMessage(ControlMessage.MSG, "", "") ; 
	 msg.command != ControlMessage.LOGIN ;
	 msg = (matrix.ControlMessage)net.getMessage());

    // The received LOGIN message is reused as the reply, so its command stays LOGIN.
    msg.name = name;
    msg.arg = passwd;

    net.sendMessage(msg);

    // A MSG reply carries the assigned client id as decimal text in arg; non-numeric text closes
    // the connection and throws NumberFormatException, not IOException. Any other command counts
    // as a failed login.
    msg = (matrix.ControlMessage)net.getMessage();
    if ( msg.command == ControlMessage.MSG ) {
      try {
        clientID = Integer.parseInt(msg.arg);
      } catch (NumberFormatException ex) {
        net.close();
        throw ex;
      }
    } else {
      net.close();
      throw new IOException("Login failed !");
    }


    // The same message object is reused for the follow-up: join the room, or greet with "hello"
    // when no room is given.
    if (room != null) {
      msg.command = ControlMessage.ROOM;
      msg.name = room;
      msg.arg = "";
      net.sendMessage(msg);
    } else {
      msg.command = ControlMessage.MSG;

      msg.name = name;
      msg.arg = "hello";
      net.sendMessage(msg);
    }
    // The reader thread starts only after the login exchange, so connect's own getMessage calls
    // never compete with run() for the stream. connected is set first, so a LOGOUT the server
    // sends at once is not overwritten.
    connected = true;
    runner = new Thread(this, "backend");
    runner.start();
  }

  /**
   * With the link alive, this only sends LOGOUT; the reader keeps going until the server's LOGOUT
   * reaches run(), which clears runner. Otherwise clearing runner here stops the loop at its next
   * check.
   */
  public void disconnect() {
    connected = false;
    clearConsumers();
    if (net.isAlive()) {
      try {
	net.sendMessage(new matrix.ControlMessage(ControlMessage.LOGOUT, name, ""));
      } catch (IOException ex) {
	System.err.println("IOEx in disconnect : "+ex);
      }
    } else
      runner = null;
  }


  public boolean isConnected() {
    return connected;
  }

  /**
   * UPDATE with an empty name asks for the state of every object.
   */
  public void getStates() throws IOException {
      net.sendMessage(new matrix.ControlMessage(
        ControlMessage.UPDATE,
        "",
        ""));      
  }
  /**
   * send a chatmessaget to a single user or to the entire room.
   *
   * @param to the object to send the message to. If null the message is send to
   *		all objects.
   * @param line the message.
   */
  public void sendChatMessage(String to, String line) throws IOException {
    // null means the whole room, sent as the name "ALL".
    if (to == null) to = "ALL";
    net.sendMessage(new matrix.ControlMessage(ControlMessage.MSG, to, line));
  }

  /**
   * add a VRML representation to the matrix.
   * It is an *add* operation.
   *
   */
  public void addSharedObject(String name, String url) 
    throws IOException {
    net.sendMessage(new matrix.ControlMessage(ControlMessage.OBJADD, name, url));
  }

  public void deleteSharedObject(String name) 
    throws IOException {
    net.sendMessage(new matrix.ControlMessage(ControlMessage.OBJDEL, name, ""));
  }

  public void update(String name) throws IOException {
    net.sendMessage(new matrix.ControlMessage(ControlMessage.UPDATE, name, ""));
  }
  
  public void switchRoom(String name) throws IOException {
    net.sendMessage(new matrix.ControlMessage(ControlMessage.ROOM, name, ""));
  }
  
  public void whois() throws IOException {
    net.sendMessage(new matrix.ControlMessage(ControlMessage.WHOIS, "", ""));
  }

  public void addNetworkListener(NetworkListener l) {
    if (!listeners.contains(l)) 
      listeners.addElement(l);
  }

  public void removeNetworkListener(NetworkListener l) {
    listeners.removeElement(l);
  }

  public void addConsumer(RealTimeConsumer c) {
    rtThread.addConsumer(c);
  }

  public RealTimeConsumer getConsumer(String name) {
    return rtThread.getConsumer(name);
  }

  public void removeConsumer(String name) {
    rtThread.removeConsumer(name);
  }

  public Enumeration getConsumers() {
    return rtThread.getConsumers();
  }

  public void clearConsumers() {
    rtThread.clear();
  }

  public void sendRealTime(String tag, Field data, boolean echo) 
    throws IOException {
    net.sendMessage(new matrix.RealTimeMessage(tag, data, echo));
  }


  

  /**
   * Reader loop: runs while runner still refers to this thread, so setting runner to null stops it
   * after the current message. A read timeout (InterruptedIOException) just retries.
   */
  public void run() {
    matrix.ControlMessage	msg;
    
    try { 
      while(Thread.currentThread() == runner) {
	matrix.Message	message;
	
	try {
	  message = net.getMessage();
	} catch(InterruptedIOException ii) {
	  continue;
	}
	
	// Type 2 is a realtime message and goes straight to the realtime handler; only control
	// messages reach the command dispatch below.
	if (message.getType() == ControlMessage.TYPE)
	  msg = (matrix.ControlMessage)message;
	else if (message.getType() == matrix.RealTimeMessage.TYPE) {
	  // realtime message
	  rtThread.handle((matrix.RealTimeMessage)message);
	  continue;
	} else {
	  System.err.println("unknown message type "+message);
	  continue;
	}
	
	if (msg.command == ControlMessage.UPDATE) {
	  rtThread.update(msg.name);
	} else if (msg.command == ControlMessage.MSG) {
	  // Chat lines whose sender equals our login name are our own echo and are dropped.
	  if (msg.name.equals(name)) {
	    continue;
	  }
	  Enumeration	iter = listeners.elements();
	  while (iter.hasMoreElements()) {
	    NetworkListener l = (NetworkListener)iter.nextElement();
	    l.handleMSG(msg.name, msg.arg);
	  }
	} else if (msg.command == ControlMessage.OBJADD) {
	  Enumeration	iter = listeners.elements();
	  while (iter.hasMoreElements()) {
	    NetworkListener l = (NetworkListener)iter.nextElement();
	    l.handleOBJADD(msg.name, msg.arg);
	  }
	} else if (msg.command == ControlMessage.OBJDEL) {
	  Enumeration	iter = listeners.elements();
	  while (iter.hasMoreElements()) {
	    NetworkListener l = (NetworkListener)iter.nextElement();
	    l.handleOBJDEL(msg.name);
	  }
	} else if (msg.command == ControlMessage.ERROR) {
	  Enumeration	iter = listeners.elements();
	  while (iter.hasMoreElements()) {
	    NetworkListener l = (NetworkListener)iter.nextElement();
	    l.handleERROR(msg.name, msg.arg);
	  }
	} else if (msg.command == ControlMessage.WHOIS) {
	  // WHOIS arg is a space separated name list; an empty arg yields an empty array.
	  // hasMoreTokens already guards nextToken, so the catch stays empty.
	  StringTokenizer	token = new StringTokenizer(msg.arg, " ");
	  Vector	v = new Vector();

	  try {
	    while (token.hasMoreTokens()) 
	      v.addElement(token.nextToken());
	  } catch(NoSuchElementException ex) {
	  }
	  String[]	s = new String[v.size()];
	  for (int i=0; i < v.size(); i++)
	    s[i] = (String)v.elementAt(i);
	  Enumeration	iter = listeners.elements();
	  while (iter.hasMoreElements()) {
	    NetworkListener l = (NetworkListener)iter.nextElement();
	    l.handleWHOIS(s);
	  }
	} else if (msg.command == ControlMessage.ROOM) {
	  Enumeration	iter = listeners.elements();
	  while (iter.hasMoreElements()) {
	    NetworkListener l = (NetworkListener)iter.nextElement();
	    l.handleROOM(msg.name, msg.arg);
	  }
	} else if (msg.command == ControlMessage.LOGOUT) {
	  // runner is cleared before notifying, so the loop ends right after this message and the
	  // finally block closes the connection.
	  runner = null;
	  connected = false;
	  Enumeration	iter = listeners.elements();
	  while (iter.hasMoreElements()) {
	    NetworkListener l = (NetworkListener)iter.nextElement();
	    l.handleLOGOUT();
	  }
	} else {
	  System.err.println("unrecognized/not handled Message "+msg);
	}
      }
    } catch (IOException ex) {
      // A read or write failure is reported to listeners as a LOGOUT, the same as a server logout.
      // The finally block closes net on every way out of the loop.
      System.err.println("error listening in main loop\n\t"+ex);
      disconnect();
      Enumeration	iter = listeners.elements();
      while (iter.hasMoreElements()) {
	NetworkListener l = (NetworkListener)iter.nextElement();
	l.handleLOGOUT();
      }
    } finally {
      net.close();
    }
  }

  public void setViewer(Viewer v) {
    if (rtThread != null)
      rtThread.setViewer(v);
  }

  public void close() {
    rtThread.close();
  }
}
