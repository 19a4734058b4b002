/*
 * Applet that ties the login and chat front end, the network backend and the EAI viewer together.
 * init reads applet parameters and builds the GUI, and start creates the viewer and runs its
 * loader thread. User actions arrive through the UserInterfaceListener methods and server events
 * through the handle methods. A ROOM event resets the scene and clears finished, so object
 * additions are queued in objects until onWorldLoaded builds the WorldObject, adds the user's own
 * avatar and replays the queue. onObjectLoaded then wraps each loaded object as the user's
 * UserAvatar or as a remote Avatar and registers it with the backend.
 */
package matrix.deck.eai;

import java.applet.Applet;
import java.awt.Color;
import java.awt.GridLayout;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import matrix.deck.Backend;
import matrix.deck.ConsumerException;
import matrix.deck.Frontend;
import matrix.deck.NetworkListener;
import matrix.deck.SharedObject;
import matrix.deck.UserInterfaceListener;
import matrix.deck.ViewerListener;

/**
 * The main applet.
 * 
 */
 
public class Beta extends Applet implements NetworkListener,
						UserInterfaceListener,
						ViewerListener
{
	private Frontend gui;
	private EAIViewer viewer;
	private boolean finished = false;	// set once the world has loaded
	private WorldObject  world;
	/**
	 * Pending {name, resolved url} pairs from OBJADD events received while finished is false.
	 */
	private Vector objects = new Vector();
	private String startRoom;
	private String name,hostname;  // User name, hostname
	private String avatarUrl, profile;
	private Backend network;				  // backend
	private int port=6666;
	/**
	 * Handed to WorldObject; this class never changes it from -1.
	 */
	private int vpIndex = -1;
	/**
	 * The local user's own avatar, created in onObjectLoaded and null between rooms.
	 */
	private UserAvatar avatar;
	private boolean oobe = false;
	

	public void init(){
		// initialize network and backend
		try{
			// A failure to start the backend is only logged.
			network = new Backend(this);
		} catch( IOException e0 ){
			System.err.println("PANIC : can't start Network Backend "+e0);
		}

		// Force the class loader to load these classes up front.
		try {
			Class.forName("matrix.deck.eai.Avatar");
			Class.forName("matrix.deck.eai.Route");
			Class.forName("matrix.deck.ConsumerException");
			Class.forName("matrix.deck.eai.UserAvatar");
			Class.forName("matrix.deck.eai.Gate");
			Class.forName("matrix.vrml.Field");
			Class.forName("matrix.vrml.FieldInputStream");
			Class.forName("matrix.vrml.FieldOutputStream");
		} catch( ClassNotFoundException e0 ){
			System.err.println("PANIC : cl workaround can't load class definitions "+e0);
		}
		
		// set defaults
		hostname = getCodeBase().getHost();
		// An applet loaded from a local file has an empty host, so it falls back to the loopback
		// address.
		if( hostname.equals("") )
			hostname = "127.0.0.1";
		setBackground(new Color(192,192,192));
		setForeground(Color.black);

		// check html
		String arg;
		arg = getParameter("Port");
		// Port must be a decimal integer; without the parameter 6666 is used.
		if( arg != null ) port = Integer.parseInt(arg);


		// check background
		arg = getParameter("Background");
		if( arg != null ){
			try{
				// Colours are hex RGB, e.g. C0C0C0 gives 0xC0C0C0, the same grey as the default.
				setBackground(new Color(Integer.valueOf(arg,16).intValue()));
			} catch( NumberFormatException e ){
				System.err.println("backgroundformat "+e);
			}
		} // if
		arg = getParameter("Foreground");
		if( arg != null ){
			try{
				setForeground(new Color(Integer.valueOf(arg,16).intValue()));
			} catch( NumberFormatException e ){
				System.err.println("foregroundformat "+e);
			}
		} // if

		startRoom = getParameter("Room");

		// check PARAM half-way cleanly
		int i = 1;
		Vector names = new Vector();
		Vector urls = new Vector();
		Vector profiles = new Vector();
		String av = getParameter("Avatar"+i), avUrl = getParameter("AvatarUrl"+i), avProfile = getParameter("Profile"+i);

    // get the profiles set in html
		while( avProfile != null ){
			profiles.addElement(avProfile);
			i++;
			avProfile = getParameter("Profile"+i);
		} // while

		// get the avatars set in html
		i = 1;
		// AvatarN and AvatarUrlN are taken as a pair and reading stops at the first index where
		// either is missing, so names and urls always have equal length.
		for( ;av != null && avUrl != null;){
			names.addElement(av);
			urls.addElement(avUrl);
			i++;
			av = getParameter("Avatar"+i);
			avUrl = getParameter("AvatarUrl"+i);
		} // for

		// set lines
		Vector lines = new Vector();
		String[] lineArray = null;
		i = 1;
		av = getParameter("Line"+i);
		// Line1, Line2 and so on are collected the same way; with none, lineArray stays null for
		// the Frontend.
		while( av != null ){
			lines.addElement(av);
			i++;
			av = getParameter("Line"+i);
		} // while
		if( lines.size() > 0 ){
			lineArray = new String[lines.size()];
			for( i=0;i<lines.size();i++ )
				lineArray[i] = (String)lines.elementAt(i);
		} // if
		
		setLayout( new GridLayout(1,1,0,0) );

		// create frontend
		gui = new Frontend(this,lineArray,this);
		add(gui);

		// set avatars in gui
		String[] avatarNames = new String[names.size()];
		String[] avatarUrls = new String[urls.size()];
		String[] avatarProfiles = new String[profiles.size()];

		// Indexing urls by the length of the names array relies on the pairwise reading above.
		for( i=0;i<avatarNames.length;i++ ){
			avatarNames[i] = (String)names.elementAt(i);
			avatarUrls[i] = (String)urls.elementAt(i);
		} // for
		for( i=0;i<avatarProfiles.length;i++ ){
			avatarProfiles[i] = (String)profiles.elementAt(i);
		} // for

		gui.setAvatars(avatarNames,avatarUrls,avatarProfiles);
		validate();
	} // init


	public void start(){
		try{
			// If no VRML browser connection can be made, the status shows the error and viewer
			// stays null, which turns handleConnect into a no-op.
			viewer = new EAIViewer(this);
			network.setViewer(viewer);
		}catch( Exception e ){
			System.out.println("Exception getting viewer : "+e);
			gui.setStatus("Error making connection to VRML !");
			viewer = null;
			return;
		}
		
		viewer.addViewerListener(this);

		// Starts the thread that delivers load results to this applet as a listener.
		viewer.start();
	} // start
	
	public void stop(){
		if( viewer != null ) viewer.stop();
		network.disconnect();
		network.close();
	} // stop

	public void handleConnect(String loginName,String password,String avatarUrl, String chosenProfile){
		if( viewer == null ) return;

		// The fields are stored before validation, so an empty name still overwrites the previous
		// values.
		this.name = loginName;
		this.profile = chosenProfile;
		this.avatarUrl = avatarUrl;

		if( loginName.equals("") ){
			gui.setStatus("Please enter a user name !");
			return;
		}

		gui.setStatus("Trying to connect to "+hostname);

		try{
			// The room comes from the Room parameter; a failed connect sends the user back to the
			// login view.
			network.connect(hostname,port, loginName,loginName, startRoom);	// get room from parameter list
		} catch( java.io.IOException e ){
			gui.setStatus("Connecting failed : "+e);
			gui.showLoginView();
			return;
		}

		gui.showRunView();
		gui.display("Matrix","connected to "+hostname);
	} // handleConnect


	public void handleChat(String line, String to){
		if( network.isConnected() ){
			try{
				network.sendChatMessage(to,line);
			}catch( IOException e ){
				System.err.println("IOEx in handleChat : "+e);
			} // catch
			// The local line is echoed only when connected, whether or not the send succeeded.
			gui.display(name,line);
		} // if
	} // handleChat


	// an avatar gesture(behaviour) was selected in gui
	public void handleGesture(String gesture){
		if( avatar != null ) avatar.trigger(gesture);
	} // handleGesture

	public void handleGhost(boolean value){
		if( avatar != null ){
			if( !value )
				avatar.hide();
			else
				avatar.show();

		} // if
	} // handleGhost
	

	public void handleDisconnect(){
		if( avatar != null ){
			try{
				// The avatar is removed from the server and from the consumers before the
				// connection drops.
				network.deleteSharedObject(avatar.getName());
				network.removeConsumer(avatar.getName());
			} catch( IOException e ){
				System.err.println("IOEx deleting avatar "+e);
			} // catch
		} // if

		network.disconnect();
	} // handleDisconnect


	// called from Network
	public void handleLOGOUT(){
		// Clears the scene and all consumers; world is dropped so the next ROOM starts from
		// nothing.
		viewer.reset();
		network.clearConsumers();
		world = null;
		gui.display("Matrix","disconnected from "+hostname);
		gui.showLoginView();
		gui.setStatus("Press CONNECT to login !");
	} // handleLOGOUT


	// called from Network
	public void handleOBJADD(String name, String url){
		// Until the world has loaded, additions are queued for onWorldLoaded to replay.
		if( finished ){
			viewer.addSharedObject(name,generateUrl(url));
		} else {
			// keep it until the world has loaded
			objects.addElement(new String[] { name,generateUrl(url) });
		} // else
	} // handleOBJADD
	

	// called from Network
	public void handleOBJDEL(String name){
		network.removeConsumer(name);
		viewer.removeSharedObject(name);
		System.out.println("Object "+name+" removed");
	} // handleOBJDEL


	// called from Network
	public void handleROOM(String name, String url){
		System.out.println("ROOM start");
		// Clearing finished makes OBJADD events queue until the new world is ready.
		finished = false;
		url = generateUrl(url);
		gui.display("Matrix","loading room "+name+" ( "+url+" )");
		viewer.reset();
		network.clearConsumers();

		world = null;
		avatar = null;
		// EAIViewer compares the name world against each finished load to tell the world apart
		// from objects.
		viewer.loadWorld("world",generateUrl(url));
		
		System.out.println("Loading room "+name+" "+url);
		
		// viewer calls onWorldLoaded when the world has loaded
	} // handleROOM


	public void handleMSG(String from, String line){
		gui.display(from,line);
	} // handleMSG


	public void handleWHOIS(String[] users){
		gui.setUsers(users);
	}


	public void handleERROR(String from, String line){
		gui.display("Error",from+" "+line);
	} // handleERROR
	

	// Viewer listener
	public void onWorldLoaded(String name, SharedObject object )
	{
		// A failed world load (null object) disconnects instead of leaving a half-built room.
		if( object == null )
		{
			System.out.println("Error loading world !");
			gui.display("Matrix","could not load the world - disconnecting");
			network.disconnect();
			return;
		}

		avatar = null;
		try{
			// A ConsumerException from WorldObject also disconnects, and finished stays false.
			world = new WorldObject((SO)object,viewer.getBrowser(),network,this,vpIndex);
		}
		catch (ConsumerException e) {
			gui.display("Matrix",e.toString());
			network.disconnect();
			return;
		}

		network.addConsumer(world);
		// finished is set before the own avatar is added, so handleOBJADD sends it straight to the
		// viewer instead of the queue.
		finished = true;
		gui.display("Matrix","world loaded !");
		System.out.println("World loaded.");

		try{
			// Asks the server for the current state of world.
			network.update("world");
		}catch(IOException e){
			System.out.println("Error updating world "+e);
		}

		if( avatarUrl != null ){
			try{
				// Place avatar in viewer and ask for current state from server
				network.addSharedObject("_"+this.name,avatarUrl);
				handleOBJADD("_"+this.name,generateUrl(avatarUrl));
				gui.display("Matrix","loading Avatar");
			}catch(IOException e){
				System.out.println("error adding user avatar "+e);
			}
		} // if
			
		// add the objects stored while loading
		Enumeration e = objects.elements();
		while( e.hasMoreElements() ){
			String[] entry = (String[])e.nextElement();
			viewer.addSharedObject(entry[0],entry[1]);
		} // while
		// The queue is emptied so a later room does not replay old entries.
		objects.removeAllElements();

		gui.display("Matrix","loaded shared objects.");
		System.out.println("loaded shared objects");
	} // onWorldLoaded
	

	// Viewer listener
	public void onObjectLoaded(String name, SharedObject object)
	{
		if( object != null ){
			if( name.equals("_"+this.name) ){
				// Relies on world being set: objects reach the viewer only once finished is true,
				// which happens after WorldObject creation.
				avatar = new UserAvatar((SO)object,network,viewer.getBrowser(),world.getProxy(),this);
				network.addConsumer(avatar);
				avatar.setOffset(world.getOffset());
			} else {
				Avatar av = new Avatar((SO)object,viewer.getBrowser(),network);
				network.addConsumer(av);

				try{
					// Requests the current state of the new object from the server.
					network.update(av.getName());
				}catch(IOException e){
					System.out.println("Error updating "+av.getName()+" "+e);
				}
			} // else
			System.out.println("Object "+name+" loaded.");
		} else {
			System.out.println("Error loading object "+name+" !");
		}
	} // onObjectLoaded





	void gateFired(String target){
		try{
			// The own avatar is deleted on the server before the room switch, and finished is
			// cleared so arrivals for the new room are queued.
			if( avatar != null ) network.deleteSharedObject(avatar.getName());
			finished = false;
			network.switchRoom(target);
		}catch(IOException e){
			System.err.println("Ex in gate callback "+e);
		} // catch
	} // gateFired


	public void addBehavs(String[] behavs){
		gui.setGestures(behavs);
	} // addBehavs


	/**
	 * Escapes decoded by generateUrl; each key is three characters long.
	 */
	private static String[][] substitution =
	{
		{ "%7C","|" },
		{ "%20"," " }
	};


	String generateUrl(String url){
		URL resolved;

		try{
			// Relative urls resolve against the page; a malformed one is returned unchanged and
			// undecoded.
			resolved = new URL(getDocumentBase(),url);
		}catch(MalformedURLException e){
			System.err.println("URLException "+e);
			return url;
		}

		String urlText = resolved.toExternalForm();

		// decode the escapes listed in substitution
		for( int i=0;i<substitution.length;i++ ){
			int ind;
			// Each occurrence is replaced in turn, e.g. a%20b%7Cc becomes a b|c; ind+3 skips the
			// three-character escape.
			while( (ind = urlText.indexOf(substitution[i][0])) > -1 )
				urlText = urlText.substring(0,ind)+substitution[i][1]+urlText.substring(ind+3);

		} // for

		return urlText;
	} // generateUrl


	String readUrl(String url) throws Exception {
		StringBuffer content = new StringBuffer();

		url = generateUrl(url);

		System.out.println("Reading file from "+url+" ...");

		// open url
		URL contentUrl = new URL(url);

		// read
		DataInputStream reader = new DataInputStream(contentUrl.openStream());
		try{
		// Each line gets a newline appended, so the content comes back with newline line endings.
		String line = reader.readLine();
		while( line != null ){
			content.append(line+"\n");
			line = reader.readLine();
		} // while
		}finally{
		// The stream is closed even when reading fails.
		reader.close();
		}

		return content.toString();
	} // readUrl
} // class Beta
