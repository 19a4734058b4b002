/*
 * Connects to the Deck as a named user and writes each received network event as a text line to a
 * log file or stdout. main parses the options into connection settings and a bit mask, builds the
 * listener, then polls stdin once a second and closes the connection as soon as any input is
 * waiting. The constructor creates the Backend with this object as its NetworkListener, gives it
 * to a RealTimeListener that logs per-object real-time traffic through writeln, connects, and only
 * then opens the writer. Each handle method tests its own bit in select and writes only when that
 * bit is clear.
 */
package tools;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * A NetListener connects to the Deck and prints InfoStrings to stdout.
 *
 */

public class NetListener implements matrix.deck.NetworkListener {

  /**
   * Bit values for the single-letter options, one bit each, so they combine with | into the select
   * mask.
   */
  public static final int ERROR	= 0x01;
  public static final int LOGIN	= 0x02;
  public static final int LOGOUT	= 0x04;
  public static final int MSG		= 0x08;
  public static final int NET		= 0x10;
  public static final int OBJADD	= 0x20;
  public static final int OBJDEL	= 0x40;
  public static final int ROOM		= 0x80;
  public static final int UPDATE	= 0x100;
  public static final int WHOIS	= 0x200;

  // The network-connection
  private matrix.deck.Backend net;

  // Startparams
  private int select;
  private String startRoom;
  private String file;

  // The outputwriter
  private PrintWriter writer = null;

  // The listener for RealTimeTraffic
  private RealTimeListener rtlistener;

  // MAIN
  public static void main(String args[]) throws Exception {

    // Default settings
    String host = "127.0.0.1";
    String name = "spy";
    String file = null;
    String room = null;
    int port = 6666;
    int i = 0;
    int which = 0;
    boolean cooked = false;

    // Parse input
    while (i < args.length) {
      // Option values are consumed together with their option, so a token without a leading '-'
      // here is a stray word and ends the program with the usage text.
      if (!args[i].startsWith("-")) {
	System.err.println("Usage: NetListener [-cooked/raw] [-eiomnadruw] [-host ahost] [-port aport] [-name aname] [-file afile] [-room aroom]");
	return;
      }

      String arg = args[i++];
      if (arg.equals("-cooked")) {
	System.out.println("cooked mode on");
	cooked = true;
      } else if (arg.equals("-raw")) {
	System.out.println("raw mode on");
	cooked = false;
      } else if (arg.equals("-host")) {
	if (i < args.length)
	  host = args[i++];
	else
	  System.err.println("-host requires a hostname");
      } else if (arg.equals("-port")) {
	// When the value is missing, the message is printed and parsing goes on with the default kept.
	if (i < args.length) {
	  try {
	    port = Integer.parseInt(args[i++]);
	  } catch (Exception e) {
	    System.err.println("-port requires numeric argument");
	    // A non-numeric port falls back to the default instead of stopping.
	    port = 6666;
	  }
	} else
	  System.err.println("-port requires a portnumber");
      } else if (arg.equals("-name")) {
	if (i < args.length)
	  name = args[i++];
	else
	  System.err.println("-name requires a username");
      } else if (arg.equals("-file")) {
	if (i < args.length)
	  file = args[i++];
	else
	  System.err.println("-file requires a filename");
      } else if (arg.equals("-room")) {
	if (i < args.length)
	  room = args[i++];
	else
	  System.err.println("-room requires a roomname");
      } else {
	// Any other dash argument is read as a group of letters from position 1 on, so for example -em
	// gives which = 0x01 | 0x08 = 0x09; unknown letters are reported and skipped.
	for (int j = 1 ; j < arg.length() ; j++) {
	  char flag = arg.charAt(j);
	  switch(flag) {
	  case 'e':
	    which |= ERROR;
	    break;
	  case 'i':
	    which |= LOGIN;
	    break;
	  case 'o':
	    which |= LOGOUT;
	    break;
	  case 'm':
	    which |= MSG;
	    break;
	  case 'n':
	    which |= NET;
	    break;
	  case 'a':
	    which |= OBJADD;
	    break;
	  case 'd':
	    which |= OBJDEL;
	    break;
	  case 'r':
	    which |= ROOM;
	    break;
	  case 'u':
	    which |= UPDATE;
	    break;
	  case 'w':
	    which |= WHOIS;
	    break;
	  default:
	    System.err.println("NetListener: illegal option "+flag);
	    break;
	  }
	}
      }
    }

    // Run
    NetListener me = new NetListener(host, port, name, room, cooked, which, file);

    // Wait loop
    while (System.in.available() == 0) {
      try { Thread.sleep(1000); } catch (InterruptedException e) {}
    }
    me.close();
  }

  // Constructor. Connects to Deck and opens the log output
  public NetListener(String hostname, int port, String user, String room, boolean cooked, int which, String file) {
    select = which;
    this.file = file;
    startRoom = room;

    // Make net
    try {
      net = new matrix.deck.Backend(this);
    } catch (IOException e) {
      System.err.println("Could not inst. Backend !");
      System.exit(1);
    }

    // Make RealTimeListener
    rtlistener = new RealTimeListener(net, this);
    
    // We can log in
    try {
      // The user name fills both name parameters of connect; room is still null here when -room
      // was not given.
      net.connect(hostname, port, user, user, startRoom);
    } catch (IOException e) {
      System.err.println("Couldn't connect to "+hostname+" : "+e);
      System.exit(1);
    }

    // And write info to somewhere
    if (file != null) {
      // If the log file cannot be opened, output goes to stdout instead.
      try {
	writer = new PrintWriter(new FileOutputStream(file));
      } catch (Exception e) {
	System.err.println("Could not open file "+file+" for logging");
	writer = new PrintWriter(System.out);
      }
    } else {
      writer = new PrintWriter(System.out);
    }
  }

  /**
   * These methods handle the generated or received messages
   */

  public void handleLOGOUT() {
    // A set LOGOUT bit only silences the line; the process exits either way.
    if ((select & LOGOUT) == 0)
      writeln("LOGOUT message");
    System.exit(0);
  }

  public void handleOBJADD(String name, String url) {
    // Each added object gets its own real-time listener before the event is logged, whatever the
    // mask says.
    rtlistener.addObject(name);
    if ((select & OBJADD) == 0) writeln("Object "+name+" with URL "+url+" added");
  }

  public void handleOBJDEL(String name) {
    rtlistener.removeObject(name);
    if ((select & OBJDEL) == 0) writeln("Object "+name+" deleted");
  }

  public void handleROOM(String name, String url) {
    if ((select & ROOM) == 0) writeln("Room "+name+" with URL "+url);
  }

  public void handleMSG(String from, String line) {
    if ((select & MSG) == 0) writeln(from+" : "+line);
  }

  public void handleWHOIS(String users[]) {
    if ((select & WHOIS) == 0) {
      StringBuffer sb = new StringBuffer("Userlist : ");
      for (int i = 0 ; i < users.length ; i++)
	sb.append(users[i]+" ");
      writeln(sb.toString());
    }
  }

  public void handleERROR(String from, String line) {
    if ((select & ERROR) == 0) writeln("Error : "+from+" - "+line);	
  }

  /**
   * Flushes after every line so the output is current even when the process ends through
   * System.exit; any exception is swallowed so logging never breaks a handler.
   */
  public void writeln(String line) {
    try {
      writer.println(line);
      writer.flush();
    } catch (Exception e) {
    }
  }

  /**
   * Close Network
   */
  public void close() {
    net.disconnect();
    net.close();
  }

}
