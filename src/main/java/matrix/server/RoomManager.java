/*
 * Keeps the instances of one configured room, which all share its name and URL, starting with a
 * single instance. addUser picks the first instance below maxUsers, or always the first one when
 * maxUsers is 0. When every instance is full and multible is set, it adds a new instance;
 * otherwise it returns null. removeUser also drops an emptied instance while more than three
 * exist.
 */
package matrix.server;

import java.util.Enumeration;
import java.util.Vector;

public class RoomManager
{
  private Vector rooms = new Vector();
  private String name;
  private String url;
  private int maxUsers;
  private boolean multible;
  private MatrixD parent;

  public RoomManager (MatrixD parent, String name, String url, int maxUsers, boolean multible)
  {
    this.name = name;
    this.url = url;
    this.maxUsers = maxUsers;
    this.multible = multible;
    this.parent = parent;
    
    rooms.addElement(new Room(parent, name, url));
  }
  
  public synchronized Room addUser(ServerThread user)
  {
    Enumeration list = rooms.elements();
    boolean found = false;
    Room help = null;
    
    if (maxUsers==0)
    {
      help = (Room)rooms.firstElement();
      help.addUser(user);
      return help;
    }
    
    help = (Room)rooms.firstElement();
    while (list.hasMoreElements())
    {
       help = (Room)list.nextElement();
       
       if (help.countUsers()<maxUsers)
       {
         found=true;
         break;
       }
    }
    
    if (found)
    {
      help.addUser(user);
      return help;
    }
    else
    {
      if (multible)
      {
        help = new Room(parent, name, url);
        rooms.addElement(help);
        
        help.addUser(user);
        
        parent.log("New room "+name+" created, now "+rooms.size()+" available", 3);
        
        return help;
      }
      else
      {
        // A null result makes MatrixD.enterRoom refuse the user because the room is full.
        return null;
      }
    }
  }
  
  public synchronized void removeUser(ServerThread user, Room room)
  {
    room.removeUser(user);
    
    if (rooms.contains(room))
    {
      // With four instances, an emptied one is removed, leaving three; with three or fewer, empty
      // instances are kept for reuse.
      if (room.countUsers()==0 && rooms.size()>3)
      {
        rooms.removeElement(room);
        
        parent.log("Room "+name+" destroyed, now "+rooms.size()+" available", 1);
      }
    }
  }
}
