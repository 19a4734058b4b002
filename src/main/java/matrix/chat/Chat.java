/*
 * Chat client that runs either as an applet or, through main, in its own window. It creates a
 * Backend with itself as the NetworkListener and a Frontend as its only child. It then turns the
 * Connect, Chat and Disconnect actions that Frontend retargets into Backend calls. Incoming events
 * arrive through the handle methods and are shown in the Frontend. In applet mode the port, start
 * room and colors come from applet parameters and the host from the code base. Standalone mode
 * takes the host and port from the constructor.
 */
package matrix.chat;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.GridLayout;
import java.io.IOException;

import matrix.deck.Backend;
import matrix.deck.NetworkListener;

public class Chat extends Applet implements NetworkListener {
	private static final long serialVersionUID = 1L;

	private Frontend gui;
  private String name;
  /**
   * Null in applet mode until a Connect takes it from the code base.
   */
  private String hostname=null;
  private String startRoom;
  private Backend network;
  private int port=6666;

  /**
   * Decides whether getParameter and getCodeBase are used, since both need an applet context.
   */
  private boolean application=false;

  public void init() {
    try {
      network=new Backend(this);
    } catch (IOException e) {
      System.err.println("PANIC : can't start Network Backend "+e);
    }

    if (!application) {
      String arg=getParameter("Port");
      if (arg!=null) {
        port=Integer.parseInt(arg);
      }

      // Null when the parameter is absent; it is passed to connect as is.
      startRoom=getParameter("Room");

      // Colors are hex RGB, so "FF0000" gives 0xFF0000, pure red. A malformed Background is
      // silently ignored, while a malformed Foreground is logged.
      arg=getParameter("Background");
      if (arg!=null) {
        try {
          setBackground(new Color(Integer.valueOf(arg,16).intValue()));
        } catch (NumberFormatException e) {
        }
      } else {
        setBackground(new Color(192,192,192));
      }

      arg=getParameter("Foreground");
      if (arg!=null) {
        try {
          setForeground(new Color(Integer.valueOf(arg,16).intValue()));
        } catch (NumberFormatException e) {
          System.err.println("foregroundformat "+e);
        }
      } else {
        setForeground(Color.black);
      }
    } else {
      setBackground(new Color(192,192,192));
      setForeground(Color.black);
    }

    // A single-cell grid lets the Frontend fill the whole applet.
    setLayout(new GridLayout(1, 1, 0, 0));

    gui=new Frontend(this);
    add(gui);

    validate();
  }

  /**
   * Logs out before the Backend is closed.
   */
  public void destroy() {
    network.disconnect();
  	network.close();
  }

  /**
   * Handles only events that Frontend retargeted to itself, where arg names the action. Returning
   * true stops propagation, and anything else goes to Applet's own handling.
   */
  public boolean action(Event evt, Object what) {
    if (evt.target==gui) {
      String arg=(String)evt.arg;
      if (arg.equals("Connect")) {
        name=gui.getLoginName();
        if (name.equals("")) {
          gui.setStatus("Please enter a user name !");
          return true;
        }

        if (!application) {
          hostname=getCodeBase().getHost();
        }

        // A file: code base has an empty host, which falls back to the local loopback address.
        if (hostname.equals("")) {
          hostname="127.0.0.1";
        }

        gui.setStatus("Trying to connect to "+hostname);
        try {
          network.connect(hostname,port, name,name,startRoom);
        } catch (IOException e) {
          // On failure the login card returns, with the reason shown in its status line.
          gui.setStatus("Connecting failed : "+e);
          gui.showLogin();
          return true;
        }

        gui.showRun();
        gui.display("DeepMatrix","connected to "+hostname);
        return true;
      } else if (arg.equals("Disconnect")) {
        network.disconnect();
        gui.display("DeepMatrix","disconnected from "+hostname);
        return true;
      } else if (arg.equals("Chat")) {
        if (network.isConnected()) {
          String line=gui.getChatInput();
          // A leading slash switches rooms, so "/lobby" asks for the room "lobby".
          if (line.startsWith("/")) {
            try {
              network.switchRoom(line.substring(1));
            } catch (IOException e) {
              System.err.println("IOEx in action : "+e);
            }
          } else {
            try {
              // gui.getUser returns the selected user or null, and clears the selection for the
              // next line.
              network.sendChatMessage(gui.getUser(),line);
              // Own lines are shown locally once sent.
              gui.display(name,line);
            } catch (IOException e) {
              System.err.println("IOEx in action : "+e);
              gui.display("Error",e.toString());
            }
          }
        }
        return true;
      }
    }
    return super.action(evt, what);
  }

  /**
   * A server-side logout returns the user to the login card.
   */
  public void handleLOGOUT() {
    gui.showLogin();
    gui.setStatus("Press CONNECT to login !");
  }

  /**
   * Object additions and removals carry nothing to show in this client.
   */
  public void handleOBJADD(String name,String url) {
  }

  public void handleOBJDEL(String name) {
  }

  public void handleROOM(String name,String url) {
    gui.display("DeepMatrix","changed to room "+name);
  }

  public void handleMSG(String from,String line) {
    gui.display(from,line);
  }

  /**
   * Replaces the whole user list with the given names.
   */
  public void handleWHOIS(String[] users) {
    gui.setUsers(users);
  }

  public void handleERROR(String from,String line) {
    gui.display("Error",from+" "+line);
  }

  public Chat() {
    super();
  }

  /**
   * application is set before init, so init skips the applet parameters. The window is packed and
   * shown only after init has built the layout.
   */
  public Chat(String host,int port) {
    super();
    this.port=port;
    this.hostname=host;
    application=true;
    ChatFrame window=new ChatFrame(this,"DeepMatrix Chat V1.0");
    window.add(this);
    init();
    window.pack();
    window.show();
  }

  public static void main(String[] args) {
    String host="127.0.0.1";
    int port=6666;

    int i=0;
    while (i<args.length)
    {
      if (!args[i].startsWith("-"))
      {
        System.err.println("Usage: Chat [-host ahost] [-port aport]");
        return;
      }
      // Consumes the flag; its value, if any, is consumed next.
      String arg=args[i++];
      if(arg.equals("-host"))
      {
        if (i<args.length)
          host=args[i++];
        else
        {
          System.err.println("-host requires a hostname");
        }
      }
      else if (arg.equals("-port"))
      {
        if (i<args.length)
        {
          try
          {
            port=Integer.parseInt(args[i++]);
          }
          catch (Exception e)
          {
            System.err.println("-port requires numeric argument");
            port=6666;
          }
        }
        else
        {
          System.err.println("-port requires a portnumber");
        }
      }
    }

    new Chat(host,port);
  }
}
