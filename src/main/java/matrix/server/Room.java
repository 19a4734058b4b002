package matrix.server;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import matrix.ControlMessage;
import matrix.Message;

/**
  A single instance of a room, created by its RoomManager.
  It keeps track of the users in it, broadcasts switching
  routes, and manages a list of objects.
 */
public class Room 
{   
  /**
    Listeners
   */
  private Vector listeners;
  
  /**
    Objects
   */     
  private Hashtable objects;
  
  /**
    Parent.
    The server
  */
  private MatrixD parent;
  
  private String wrlUrl;
  
  private String name;
  
  public Room(MatrixD par, String na, String wrl) 
  {
    parent = par;
    wrlUrl = wrl;
    name = na;
    
    listeners = new Vector();
    objects = new Hashtable();
  }
  
  public String getWrl()
  {
    return wrlUrl;
  }
  
  public void setWrl(String wrl)
  {
    wrlUrl = wrl;
  }
  
  public String getName()
  {
    return name;
  }
  
  public void setName(String n)
  {
    name = n;
  }


  /**
    Add a user to this room
    @param user The user
   */
  public synchronized void addUser(ServerThread user) 
  { 
    listeners.addElement(user);
  }
  
  
  /**
    Remove a user from this room and send the new user list
    to the remaining users
    @param user The user
   */
  public synchronized void removeUser(ServerThread user) 
  {
    listeners.removeElement(user);
    
    // The remaining users receive a WHOIS message listing all remaining names separated by
    // spaces, sent only if anyone is left.
    if (countUsers()>0)
    {   
      String help[] = Whois();
      StringBuffer sb = new StringBuffer(help[0]);
  	
      for (int i=1; i<help.length; i++) 
        sb.append(" "+help[i]);
      
      postToAll( new ControlMessage(ControlMessage.WHOIS, "", sb.toString()) );
    }
  }
  
  public int countUsers() { return listeners.size(); }
  
  
  /**
    Update all objects for user <tt>user</tt>
    @param user The user to update
   */
  public synchronized void update(ServerThread user) 
  {
    Enumeration names = objects.keys();
    // One message object is reused for every object; it carries OBJADD with the object name
    // and URL and is sent to this user only.
    ControlMessage msg = new ControlMessage();
    msg.command = ControlMessage.OBJADD;
    
    while (names.hasMoreElements()) 
    {
      msg.name = (String)names.nextElement();
      msg.arg = (String)objects.get(msg.name);
      
      try 
      {
        user.sendMessage(msg);
      } catch(IOException e) 
        { 
          parent.log(name+" to "+user.getName()+" "+e, 1);
        }
    }
  }
  
  
  /**
    Ask one user other than <tt>user</tt> to send a route update
    @param user The user who initiated the update
   */
  public synchronized void updateRoutes(ServerThread user) 
  {
    // Only the first user other than the initiator is asked for a route update (UPDATE); if
    // the initiator is alone, nobody is asked.
    Enumeration usr = listeners.elements();
    ServerThread updater = null;
    
    while(usr.hasMoreElements()) 
    {
      updater = (ServerThread)usr.nextElement();
      if(updater==user) 
        continue; // We don't need to send an update notice to the initiator
        
      ControlMessage help = new ControlMessage(ControlMessage.UPDATE, "world", "");
      
      try 
      {
        updater.sendMessage(help);
      } 
      catch(IOException e) 
      { 
        parent.log(name+" update to "+updater.getName()+" "+e, 1);
      }
      break;    // We are only interested in one updater
    }
  } // end updateRoutes
  
  
  /**
    Add an object with name "name" and url "url" to this world unless an
    object of that name exists; inform all other users on this world
    @param sender The user who added the object
    @return false if an object of that name already exists
   */
  public synchronized boolean addObject(ServerThread sender, String name, String url) 
  {
    // Object names are unique per room; a second add with the same name is refused and nothing is
    // broadcast.
    if (objects.containsKey(name))
    {
      return false;
    }
    
    // The object is stored before the broadcast, so users who join later get it through update.
    objects.put(name, url);
    ControlMessage msg = new ControlMessage(ControlMessage.OBJADD, name, url);
    postToAllBut(sender, msg);
    
    return true;
  } // end addObject
  
  
  /**
    Delete an object with name "name" from this world; inform all other
    users on this world
    @param sender The user who removed the object
   */
  public synchronized void deleteObject(ServerThread sender, String name) 
  {
    // Deleting an unknown name does nothing and sends no message.
    if(objects.containsKey(name))
    {
      objects.remove(name);
      ControlMessage msg = new ControlMessage(ControlMessage.OBJDEL, name, "");
      postToAllBut(sender, msg);
    }
  } // end deleteObject
  
  
  /**
    Inform all clients in this world that they have to update the control
    object with name "name"
   */
  public synchronized void updateObject(String name) 
  {
    // Synchronized, so no user joins or leaves the room during the walk.
    Enumeration list = listeners.elements();
    
    while(list.hasMoreElements()) 
    {
      ((ServerThread)list.nextElement()).updateObject(name);
    }
  } // end updateObject
  
  
  // Return the names of all users in this room
  public synchronized String[] Whois() 
  {
    String[] val = new String[listeners.size()];
    int i = 0;
    Enumeration list = listeners.elements();
    
    while(list.hasMoreElements()) 
    {
      // Reads the name field directly; entries follow join order.
      val[i++] = ((ServerThread)list.nextElement()).name;
    }
    return val;
  } // end Whois
  
  
  /**
    Send a message to the first user in this room whose name
    is <tt>name</tt>
    @param name the name of the addressee
    @param sender the client who sent the message
    @param msg the message to send
   */
  public synchronized void postTo(String name, ServerThread sender, Message msg) 
  {
    // Only the first user with a matching name receives the message; without a match nothing is
    // sent.
    Enumeration list = listeners.elements();
    
    while(list.hasMoreElements()) 
    {
      ServerThread help = (ServerThread)list.nextElement();
      if(!help.name.equals(name))
        continue;
      
      try 
      {
        help.sendMessage(msg);
      }
      catch(IOException e) 
      { 
        parent.log(name+" to "+help.getName()+" "+e, 1);
      }
      break;
    }
  } // end postTo

  
  // Send a message to all users in this room except the sender
  public synchronized void postToAllBut(ServerThread sender, Message msg) 
  {
    Enumeration list = listeners.elements();
    
    while(list.hasMoreElements()) 
    {
      ServerThread help = (ServerThread)list.nextElement();
      // Identity comparison excludes exactly the sending connection, not other users with the same
      // name.
      if(help==sender)
        continue;
          
      try 
      {
        help.sendMessage(msg);
      } 
      catch(IOException e) 
      { 
        parent.log(name+" to "+help.getName()+" "+e, 1);
      }
    }
  } // end postToAllBut
  
  
  public synchronized void postToAll(Message msg) 
  {
    Enumeration list = listeners.elements();
    
    while(list.hasMoreElements()) 
    {
      ServerThread help = (ServerThread)list.nextElement();
          
      try 
      {
        help.sendMessage(msg);
      } 
      catch(IOException e) 
      { 
        parent.log(name+" to "+help.getName()+" "+e, 1);
      }
    }
  } // end postToAll
  
} // end class Room
