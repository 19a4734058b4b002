package matrix.server;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import matrix.sip.server.ServerSipController;

/**
  Main class of the MatrixD server that
  receives connection requests. For every user a
  ServerThread object is created. The ServerThread
  manages the connection to the user, whereas this
  main class mainly manages the main logfile and
  connections.
  For each room there's a Room object created that
  is instantiated by its RoomManager to allow for
  automated limiting of users per room.
  MatrixD is multithreaded. Utilizing different
  threads is one of the main advantages of Java. See
  the ServerThread for more information on the actual
  communication, the RoomManager and Room classes for
  room handling, and the Log class for logging.
  @see ServerThread
  @see RoomManager
  @see Room
  @see Log
*/

public class MatrixD extends Thread 
{
    private static final String VERSION="1.2";
    
    /** The default port to listen on. */
    private static final int PORT=6666;
    
    /** The log level. Different values mean either an amount lines are 
      written to a logfile or nothing is done. */
    private int logLevel=0;
    private int conQueue=30;
    
    /** Whether the log level was specified on the commandline rather than
      in the init file. */
    private boolean levelread=false;
    
    /** Whether the port was specified on the commandline rather than in the
      init file. @see #port */
    private boolean portread=false;
    
    /** The first room started up. 
      @see #loadInit
      @see #startRoom
     */
    private String startRoom=null;
    
    /** The filename of the init file to be read. */
    private String rcfile="matrixrc";
    
    /** The filename of the logfile that will contain all logentries. */
    private String logfile="matrix.log";
    
    /** The IP address of the server. We have to specify this as some
      machine have more than one IP from which to choose. */
    private String serverip=null;
    
    /** Every thread that gets started gets a unique ID. The value to be used
      is always one greater than the value used before. This helps being
      able to find the thread that misbehaves.
      @see #addThread
     */
    private int newID=1;
    
    /** The log that will be written into logfile. */
    private Log log;
    
    /**
      The port on which the server works
    */
    protected int port = PORT;
     
    /**
      The ServerSocket MatrixD listens on
    */
    protected ServerSocket Listener;
    
    /** A table that keeps all the connected user threads by id. */
    protected Hashtable Threads;
     
    /** A table that keeps all the rooms we manage. */
    protected Hashtable Rooms;
    
    protected Hashtable Objects;
    
    /**
      The Sip Server
    */
    ServerSipController serverSipController;
    
    
    public MatrixD (String[] args) 
    {
      super ("Matrix");
      int argLen = args.length;
    
      System.out.println ("DeepMatrix Server V"+VERSION+" starting up ...");
      
      /** See what command line options the user gave. */
      int i=0;
      // Options are read only while arguments start with "-"; an unknown option is skipped without
      // error, and the first non-option argument ends option parsing.
      while(i<argLen && args[i].startsWith("-")) 
      {
        String a = args[i++];
        if(a.equals("-port")) 
        {
          if(i<argLen) 
          {
            try 
            {
              port=Integer.parseInt(args[i++]);
              // Marks the port as fixed so a "port" line in the init file does not override it.
              portread=true;
            }
            catch(java.lang.NumberFormatException e) 
            {
              System.err.println("error converting port number "+e);
              // On a bad number the default port is kept and parsing of the remaining options
              // continues.
              port=PORT;
            }
          }
          else
            usage();
        } 
        else
        if(a.equals("-loglevel")) 
        {
          if(i<argLen) 
          {
            try 
            {
              logLevel=Integer.parseInt(args[i++]);
              
              // Levels outside 0..3 end with the usage text.
              if (logLevel<0 || logLevel>3) usage();
              
              // Marks the level as fixed so a "loglevel" line in the init file does not override
              // it.
              levelread=true;
            }
            catch(java.lang.NumberFormatException e) 
            {
              System.err.println("error converting loglevel "+e);
              logLevel=0;
            }
          }
          else
            usage();
        } 
        else
        if (a.equals("-rcfile")) 
        {
          if (i<argLen) 
            rcfile = args[i++];
          else 
            usage();
        }
      }
    
      // initialize all variables
      Rooms = new Hashtable();
      Threads = new Hashtable();
      Objects = new Hashtable();
    
      // load the init file
      loadInit(rcfile);
      
      /** The above call to loadInit may have changed the port. */
      if(port==0)
        port=PORT;
        
      try 
      {
        // Without a serverip the socket binds to all local addresses; conQueue sets the backlog
        // and may have been changed by the init file.
        if(serverip==null)
          Listener = new ServerSocket(port, conQueue);
        else
          Listener = new ServerSocket(port, conQueue, InetAddress.getByName(serverip));
      } catch (IOException e) 
        {
          // fail exits the process, so Listener is never null past this point.
          fail(e, "Could not open socket");
        }
        
      // The log is opened only after loadInit, because the init file may name a different logfile;
      // log must not be called before this line.
      log = new Log(logfile);
        
      log("MatrixD listening on "+Listener.getInetAddress()+":"+port, 1);
    
      // open own sip driver
      serverSipController = new ServerSipController(this);
      // The SIP controller runs in its own thread, alongside the accept loop started next.
      serverSipController.start();  
      
      // and go ...
      start ();  
    } // end MatrixD Constructor
    
  
    public void run() 
    {
      while(true) 
      {
        try 
        {
          // Each accepted connection gets its own ServerThread, which begins in the first room
          // defined in the init file.
          Socket con = Listener.accept();
          new ServerThread(this, startRoom, con);
        } 
        catch(IOException e) 
        {
          // An accept failure is logged and the loop keeps listening; the loop never ends on its
          // own.
          log("Error while listening :"+e, 1);
        }
      }
    } // end run
    
    
    /**
	   *  The program's main thread.
	   */
    static public void main (String[] args) 
    {
 	   new MatrixD (args);
    } 
    
    
    /**
      Check whether a client has a unique name
      @param name The user's name
      @param passwd His password (not checked)
      @return true if the user is allowed to log into
              the server
     */
    public boolean Check(String name, String passwd) 
    {
	    // Names are compared case-sensitively against every connected thread; the password plays
	    // no part.
	    Enumeration th = Threads.elements();
	    
      while(th.hasMoreElements()) 
      {
	      ServerThread t = (ServerThread) th.nextElement();
	      if(t.getName().equals(name)) return false;
	    }
	    return true;
    }  //end Check
      
    
    /**
      Enter a newly started thread into our
     Hashtable of threads it keeps. A thread
     is identified by a number in the Hashtable
     @param th The thread to enter
     @return The current value of 'newID' used to identify
              the thread
     @see #Threads
     @see #newID
    */
    public synchronized int addThread(ServerThread th) 
    {
	    // Ids start from newID and skip any already in the table, so for example with ids 1 and 2
	    // taken and newID 1, the new thread gets 3 and newID becomes 4.
	    Integer id = new Integer(newID);
	    // increase 'newID' while finding a free id
      newID++;
	    while(Threads.containsKey(id)) id = new Integer(newID++);
	    
      Threads.put(id, th);
	    return id.intValue();
    } // end addThread
    
        
    /**
      Load the init file. Every line in this file that starts
      with a '#' sign is assumed to be a comment. All other lines
      consist of command options followed the arguments to these
      commands.
      A line can starts with a keyword which modifies the server behaviour :
      <ul><li> "loglevel" : [0..3]
          <li> "port" : The port on which the server will listen. The default
            value is 6666.
          <li> "logfile" : The file to log into.
          <li> "serverip" : The address the server binds to.
          <li> "waitingconnections" : The length of the connection queue.
      </ul>
      Any other line defines a room : name, url, and optionally the
      maximum number of users and whether multiple instances are allowed.
    */
    public void loadInit(String file)
    {
      BufferedReader fin = null;
      int index = 1;
      
      try 
      {
        fin = new BufferedReader(new FileReader(file));
        String line = fin.readLine();
        
        while(line!=null) 
        {
          if(line.trim().length()>0) 
          {
            // Tokens are separated by single spaces only; tabs are kept inside tokens.
            StringTokenizer token = new StringTokenizer(line, " ");
            String arg = token.nextToken();
            
            if (arg.charAt(0)=='#') 
            {
              //comment, ignore
            }
            else
            {
              String lower = arg.toLowerCase();
              // Keywords are matched case-insensitively; a keyword already given on the command
              // line is ignored.
              if (lower.equals("loglevel")) 
                { if (!levelread) logLevel=Integer.parseInt(token.nextToken()); }
              else 
                if (lower.equals("port"))           
                  { if (!portread) port=Integer.parseInt(token.nextToken()); }
                else
                  if (lower.equals("logfile"))           
                    logfile = token.nextToken();    
                  else
                    if (lower.equals("serverip"))           
                      serverip = token.nextToken(); 
                    else
                      if (lower.equals("waitingconnections"))           
                        conQueue = Integer.parseInt(token.nextToken()); 
                      else
                      {
                        // A room line is "name url [max [multiple]]"; max 0 means unlimited, and
                        // the multiple flag is read only when max is positive.
                        try 
                        {
                          String roomName = arg;
                          String roomURL = token.nextToken();
                          
                          int maxNumber = 0;
                          
                          if (token.hasMoreTokens())
                          {
                            try 
                            {
                              maxNumber = Integer.parseInt(token.nextToken());
                            } 
                            catch (NumberFormatException e)
                            {
                              System.err.println("Error parsing "+file+" : "+line+"\n\t"+e);
                              // An unparsable maximum is treated as 0, that is unlimited.
                              maxNumber = 0;
                            }
                          }
                          
                          boolean multible = false;
                          
                          if (maxNumber>0)
                          {
                            if (token.hasMoreTokens())
                            {
                               multible = Boolean.valueOf(token.nextToken()).booleanValue();
                            }
                          }
                            
                          // The first definition of a room name wins; later duplicates are
                          // reported and dropped.
                          if (Rooms.containsKey(roomName))
                          {
                             System.err.println(roomName+" is allready defined!");
                          }
                          else
                          {
                            Rooms.put(roomName, new RoomManager(this, roomName, roomURL, maxNumber, multible));
                            
                            // The first room defined becomes the entry room for every new
                            // connection.
                            if (startRoom==null) startRoom = roomName;
                          }
                        }
                        catch(NoSuchElementException e)
                        {
                          System.err.println("Error parsing "+file+" : "+line+"\n\t"+e);
                        }
                      }
            }
          }
          line = fin.readLine();
          index++;
        }
      } 
      catch(Exception e) 
      {
        // Any other error, such as a bad number for a keyword or a missing file, stops the server
        // and reports the line number.
        fail(e, "Error reading "+file+" in line "+index);
      } 
      finally 
      {
        try 
        {
          if(fin!=null) fin.close();
        } catch(Throwable e) {}
      } 
    } //end loadInit
  

  /**
    Handle user entering a new room.
    @param thread The connection of the user
    @param roomName The name of the room to enter; anything after the last '#' is ignored
  */  
  public Room enterRoom(ServerThread thread, String roomName) throws Exception
  {
    // Any suffix after the last '#' is stripped, so "lobby#entrance" enters the room "lobby".
    int pos = roomName.lastIndexOf('#');
    
    if (pos!=-1)
    {
      roomName = roomName.substring(0, roomName.lastIndexOf('#'));
    }
      
    RoomManager help = (RoomManager)Rooms.get(roomName);
    
    if (help==null) throw new Exception("No room of name "+roomName+" known !");
    
    Room ret = help.addUser(thread);
    
    // A null result means the room is full and no extra instance may be created.
    if (ret==null) throw new Exception("Maximum number of users for room "+roomName+" reached !");
     
    return ret;
  }


  /**
    Handle user leaving a room
    @param thread The connection to the user
    @param room The room the user is leaving
  */
  public void leaveRoom(ServerThread thread, Room room) throws Exception
  {
    // The manager is looked up by the room's current name, so renaming a Room through setName
    // breaks this lookup.
    RoomManager help = (RoomManager)Rooms.get(room.getName());
    
    if (help==null) throw new Exception("No room of name "+room.getName()+" known !");
    
    help.removeUser(thread, room);
  }  


  /**
    Fail with a message indicating where the fail occurred.
  */
  public static void fail(Throwable e, String msg) 
  {
    System.err.println("MatrixD "+msg+":"+e);
    // Exits with status 1; callers never get control back.
    System.exit(1);
  } // end fail

  
  /**
    Log msg if level is not higher than the log level
   */
  public void log(String msg, int level) 
  {
    // Lower levels are more important: a message is written when its level is at most the
    // configured level, so level 0 logs only level-0 messages.
    if (level<=logLevel)
    log.println(msg);
  } //end log

  
  /**
   *  Print usage to stderr.
   */
  public static void usage() 
  {
    System.err.println ("Usage : java "+MatrixD.class.getName()+" [-port portnumber] [-loglevel level] [-rcfile name]");
    System.err.println ("        level between 0 and 3");
    System.exit(1);
  } // end usage
  
} // end class MatrixD
