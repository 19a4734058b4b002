/*
 * Wraps the VRML browser's external interface. Each shared object, the world included, is loaded
 * by URL into a fresh Group node whose children_changed eventOut a LoadObserver watches. The
 * observer's first callback marks success by whether any children arrived and queues itself on
 * loaded. The runner thread started by start() drains that queue once a second, attaches each
 * loaded object under the ROOT node and notifies the listeners. The world, named through
 * loadWorld, replaces all root children while other objects are appended, and reset detaches
 * everything.
 */
package matrix.deck.eai;

import java.applet.Applet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import matrix.deck.SharedObject;
import matrix.deck.Viewer;
import matrix.deck.ViewerListener;

import vrml.external.Browser;
import vrml.external.Node;
import vrml.external.field.EventInMFNode;
import vrml.external.field.EventOut;
import vrml.external.field.EventOutMFNode;
import vrml.external.field.EventOutObserver;

/**
 * The EAIViewer class provides a single interface to the VRML browser
 * through the External Authoring Interface.
 * only one instance per class per page: it is _not_ reentrant.
 * 
 */
public class EAIViewer  implements Viewer,Runnable
{
	private Browser browser;
	private boolean updateOk = false;
	private Node rootNode;
	private EventInMFNode addChildren;
	private EventInMFNode removeChildren;
	private EventInMFNode  setChildren;
	private EventOutMFNode childrenChanged;
	private Vector listeners = new Vector();
	private Thread runner;
	private String worldName;
	
	class LoadObserver implements EventOutObserver {
		/**
		 * Guards against repeated callbacks; only the first one decides the outcome.
		 */
		private boolean		loadFlag = false;
		boolean success = false;
		SO object;
		
		
		// Load observer for loading shared objects
		public LoadObserver(SO so) throws Exception {
			object = so;
			
			// set a flag and wait for callback from ENGINE
			object.getTransform().getEventOut("children_changed").advise(this,new Integer(0));	
		}
		
		public void callback(EventOut value, double time, Object data) {

			if(!loadFlag){
				if( ((EventOutMFNode)value).getValue().length == 0 ){
					System.out.println("EAIViewer : couldn't load "+object.getName());
					success = false;
					// An empty child list on the first callback counts as a failed load.
					loaded.addElement(this);
				}else{
					success = true;
					loaded.addElement(this);
				}

				// No longer pending once its outcome is queued.
				observers.removeElement(this);
				loadFlag = true;
			}else{
				System.out.println(object.getName()+" got called again "+((EventOutMFNode)value).getValue().length);
			}
		}
	}

	/**
	 * Observers still waiting for their first callback.
	 */
	Vector	observers = new Vector();
	/**
	 * Finished loads, filled by browser callbacks and drained in order by run().
	 */
	Vector	loaded = new Vector();
	/**
	 * Successfully loaded objects by name, looked up by removeSharedObject.
	 */
	Hashtable	objects = new Hashtable();

	public EAIViewer(Applet applet)
	throws Exception
	{
		this.browser = null;

		// browser may be null at first

		while( browser == null ){

			try{
				// Retried until the browser returns a pointer, since it may not be ready when the
				// applet starts; this loop has no retry limit.
				browser = Browser.getBrowser(applet);
			}catch( NullPointerException e ){
				System.err.println("No browser pointer "+e);
			}
		}

		if( browser == null )
			throw new Exception("EAIViewer : Didn't get browser pointer");


		try {
			String name = browser.getName().toLowerCase();
			// Batched updates are switched on only for browsers whose name contains one of these
			// two strings.
			if( name.indexOf("blaxxun") >= 0 || name.indexOf("cortona") >= 0 ) updateOk = true;	// these browsers get begin/end update
			// The loaded page must define a node named ROOT with these children events, or
			// construction fails.
			this.rootNode = browser.getNode("ROOT");
			this.addChildren = (EventInMFNode)rootNode.getEventIn("addChildren");
			this.removeChildren = (EventInMFNode)rootNode.getEventIn("removeChildren");
			this.setChildren = (EventInMFNode)rootNode.getEventIn("set_children");
			this.childrenChanged = (EventOutMFNode)rootNode.getEventOut("children_changed");
		}
		catch( Exception e ){
			throw new Exception("EAIViewer : "+e);
		}
	}

	public Browser getBrowser(){ return browser; }

	public void start(){
		runner = new Thread(this);
		runner.start();
	}

	public void stop(){
		// Clearing runner ends run() at its next loop check, after at most one more sleep.
		runner = null;
	}

	public void run() {

		while( Thread.currentThread() == runner ){
			while( !loaded.isEmpty() ){
				LoadObserver obs = (LoadObserver)loaded.firstElement();
				SO object = obs.object;
				loaded.removeElementAt(0);

				if( obs.success ){
					objects.put(object.getName(),object);

					if( object.getName().equals(worldName) ){
						// The world replaces every root child, then worldName is cleared so a
						// later object with the same name counts as an ordinary object.
						setChildren.setValue(new Node[] { object.getTransform() });
						onWorldLoaded(object.getName(),object);
						worldName = null;
					
					}else{
						// Other objects are appended under ROOT, and listeners are called on this
						// runner thread.
						addChildren.setValue(new Node[] { object.getTransform() });

						onObjectLoaded(object.getName(),object);
					}
					
				}else{
					if( object.getName().equals(worldName) ){
						onWorldLoaded(object.getName(),null);
						worldName = null;

					}else{
						onObjectLoaded(object.getName(),null);
					}
				}
			}

			// reduce load
			try {
				Thread.sleep(1000);
			}catch(InterruptedException e){}

		} // while
	} // run

	public void reset(){
		objects.clear();
		// Removes every current root child; pending observers and queued loads are left as they
		// are.
		removeChildren.setValue( childrenChanged.getValue() );
	}

	public void loadWorld(String name, String url){
		System.out.println("EAIViewer : world "+name+" "+url);
		// Set before the load starts so run() can recognise the result by name.
		worldName = name;
		addSharedObject(name, url);
	} // loadWorld

	public void addSharedObject(String name, String url){
		System.out.println("EAIViewer : object "+name+" "+url);

		// Each object gets its own empty Group as the load target; adding the fetched nodes to it
		// fires the observer's callback.
		Node[] groupNodes = browser.createVrmlFromString("Group{}");

		SO object = new SO(name,groupNodes[0]);

		// this may throw an exception. catch it !
		LoadObserver lo;
		try {
			lo = new LoadObserver(object);
		}catch(Exception e){
			System.out.println("EAIViewer : error loading object "+name+" "+e);
			return;
		}

		observers.addElement(lo);

		// this will trigger a callback when the vrml is loaded
		browser.createVrmlFromURL(new String[] { url },groupNodes[0],"addChildren");
	} // addSharedObject

	public void removeSharedObject(String name){
		SO object = (SO) objects.remove(name);
		if( object != null )
			removeChildren.setValue(new Node[] {object.getTransform()});
	}

	public void addViewerListener(ViewerListener listener){
		// Duplicates are ignored so each listener hears each event once.
		if( !listeners.contains(listener) ) listeners.addElement(listener);
	}

	public void removeViewerListener(ViewerListener listener){
		listeners.removeElement(listener);
	}

	public void beginUpdate(){
		if( updateOk ) browser.beginUpdate();
	}

	public void endUpdate(){
		if( updateOk ) browser.endUpdate();
	}

	private void onWorldLoaded(String name, SharedObject object){
		Enumeration list = listeners.elements();

		while( list.hasMoreElements() )
			((ViewerListener)list.nextElement()).onWorldLoaded(name,object);

	} // onWorldLoaded

	private void onObjectLoaded(String name, SharedObject object){
		Enumeration list = listeners.elements();

		while( list.hasMoreElements() )
			((ViewerListener)list.nextElement()).onObjectLoaded(name,object);

	} // onObjectLoaded
}
