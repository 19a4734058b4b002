/*
 * Builds a panel that switches, through a CardLayout, between a login card and a run card, and
 * passes button and text events on to every registered UserInterfaceListener in the order they
 * were added. The constructor adds the run panel first and the login panel second, so cards.first
 * shows the run view and cards.last shows the login view. setAvatars must run before Connect is
 * pressed, because action() indexes the url and profile arrays it stores. display wraps chat text
 * to the width of the chat area and trims old text once it grows large.
 */
package matrix.deck;

import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.Panel;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class for building and maintaining the user interface of the session module.
 */
public class Frontend extends Panel implements UserInterface {
    private static final long serialVersionUID = 1L;
    private LoginPanel login;
    private RunPanel   run;
    private CardLayout cards;

    /**
     * Parallel to the avatar choice items; the trailing "Custom" item has no entry here.
     */
    private String[]   urls;
    private String[]   profiles;

    private Vector     listeners;

    /**
     * Flipped by the Ghost button and reset to false by showLoginView; setGhostMode changes it
     * without telling listeners.
     */
    private boolean    ghost = false;
    /**
     * Constructor : initailizes the interface.
     *
     * @param parent the parent container used for inheriting colors and such stuff.
     * @param lines the lines handed to the login panel.
     * @param listener the event handler
     */
    public Frontend(Container parent, String[] lines, UserInterfaceListener listener) {
	super();

	listeners = new Vector();

	setBackground(parent.getBackground());
	setForeground(parent.getForeground());

	cards = new CardLayout();
	run = new RunPanel(this);
	add(run);
	login = new LoginPanel(this, lines);
	add(login);

	setLayout(cards);

	// The login panel was added last, so it is the card shown at start.
	cards.last(this);

	addUserInterfaceListener(listener);
    }
	
    /**
     * Showes the login panel.
     */
    public void showLoginView() {
	login.Username.setText("");
	login.Url.setText("");
	cards.last(this);
	ghost = false;
    }

    /**
     * show the 'run' screen.
     */
    public void showRunView () {
	run.Chatinput.setText("");
	run.Chatarea.setText("");
			
	// The gesture choice is replaced rather than emptied, and it is re-added with the same grid
	// constraints setGestures uses.
	run.remove(run.Gesture);
	run.Gesture = new Choice();
	run.mainLayout.setConstraints(run.Gesture, 
				      run.makeGridCons(10,11,5,1,
						       20, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1, 1,
						       1,0,0,0));
	run.Gesture.setBackground(this.getBackground());
	run.Gesture.setForeground(this.getForeground());
	run.add(run.Gesture);
	run.validate();
	run.UserList.delItems(0, run.UserList.countItems()-1);
	cards.first(this);
    }

    public void setAvatars(String[] names, String[] urls, String[] profiles) {
	this.urls = urls;
	this.profiles = profiles;

	for (int i=0; i < names.length; i++)
	    login.Avatar.addItem(names[i]);
	// "Custom" follows the names, so with three names it sits at index 3, and action() reads the
	// Url field for it instead of urls[3].
	login.Avatar.addItem("Custom");
	for (int i=0; i < profiles.length; i++)
	    login.Profile.addItem(profiles[i]);
    }

    public void setGestures(String[] gestures) {
	run.remove(run.Gesture);
	run.Gesture = new Choice();
	run.mainLayout.setConstraints(run.Gesture, 
				      run.makeGridCons(10,11,5,1,
						       20, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1, 1,
						       1,0,0,0));
	run.Gesture.setBackground(this.getBackground());
	run.Gesture.setForeground(this.getForeground());
	run.add(run.Gesture);
	run.validate();
	for (int i=0; i < gestures.length; i++)
	    run.Gesture.addItem(gestures[i]);
    }

    public void setUsers(String[] users) {
	run.UserList.delItems(0, run.UserList.countItems()-1);
	for (int i=0; i < users.length; i++)
	    run.UserList.addItem(users[i]);
    }

    public void setGhostMode(boolean value) {
	ghost = value;
    }

    /**
     * Handles the button events. 
     */
    public boolean action(Event e, Object what) {
	if (e.target == login.Connect) {
	    String	name = login.Username.getText();
	    // Listeners always receive a null password from this panel.
	    String	passwd = null;
	    String 	url;


	    if (login.Avatar.getSelectedItem().equals("Custom"))
		url = login.Url.getText();
	    else
		url = urls[login.Avatar.getSelectedIndex()];

	    // Profile items were added in the same order as the profiles array, so the selected index
	    // maps straight into it.
	    String	profile = profiles[login.Profile.getSelectedIndex()];

	    Enumeration	iter = listeners.elements();
	    while (iter.hasMoreElements()) {
		UserInterfaceListener l = 
		    (UserInterfaceListener)iter.nextElement();
		l.handleConnect(name, passwd, url, profile);
	    }
	    return true;
	} else if (e.target == run.Chatinput) {
	    String	line = (String)what;
	    // Null when no user is selected in the list.
	    String	user = run.UserList.getSelectedItem();
	    run.Chatinput. setText("");
	    // The selection is cleared after it is read, so the next line is sent without a user
	    // unless one is picked again.
	    run.UserList.deselect(run.UserList.getSelectedIndex());

	    Enumeration	iter = listeners.elements();
	    while (iter.hasMoreElements()) {
		UserInterfaceListener l = 
		    (UserInterfaceListener)iter.nextElement();
		l.handleChat(line, user);
	    }
	    return true;
	} else if (e.target == run.Gesture) {
	    String 	gesture = (String)what;
	    Enumeration	iter = listeners.elements();
	    while (iter.hasMoreElements()) {
		UserInterfaceListener l = 
		    (UserInterfaceListener)iter.nextElement();
		l.handleGesture(gesture);
	    }
	    return true;
	} else if (e.target == run.Ghost) {
	    // Toggled before notifying, so listeners receive the new state.
	    ghost = !ghost;

	    Enumeration	iter = listeners.elements();
	    while (iter.hasMoreElements()) {
		UserInterfaceListener l = 
		    (UserInterfaceListener)iter.nextElement();
		l.handleGhost(ghost);
	    }
	    return true;
	} else if (e.target == run.Disconnect) {
	    Enumeration	iter = listeners.elements();
	    while (iter.hasMoreElements()) {
		UserInterfaceListener l = 
		    (UserInterfaceListener)iter.nextElement();
		l.handleDisconnect();
	    }
	    return true;
	} 
	return super.action(e, what);
    }

    /**
     * appends a chat line, wrapping words at the width of the chat area.
     */
    public synchronized void display(String from, String line) {
	FontMetrics	met = run.Chatarea.getFontMetrics(run.Chatarea.getFont());
	String		out = from+" :";
	String		help = out;
	StringTokenizer token = new StringTokenizer(line, " ");

	while (token.hasMoreTokens()) {
	    String tok = token.nextToken();
	    help = out +" "+tok;
	    // With a chat area 200 pixels wide the limit is 180; if "bob : hello" is wider, "bob :" is
	    // appended as its own line and wrapping goes on after a five-space indent. A single word
	    // wider than the limit is still kept whole.
	    if (met.stringWidth(help) > run.Chatarea.size().width-20) {
		run.Chatarea.appendText(out+"\n");
		out = "     ";
	    }
	    out += " "+tok;
	}
	run.Chatarea.appendText(out+"\n");

	// Past 31000 characters the first 10000 are dropped, which may cut a line in the middle.
	if (run.Chatarea.getText().length() > 31000) {
	    run.Chatarea.replaceText("", 0, 10000);
	}
    }

    public void setStatus(String status) {
	login.Status.setText(status);
    }

    public void addUserInterfaceListener(UserInterfaceListener l) {
	// Adding a listener that is already registered has no effect, so no listener is notified
	// twice.
	if (!listeners.contains(l))
	    listeners.addElement(l);
    }

    public void removeUserInterfaceListener(UserInterfaceListener l) {
	listeners.removeElement(l);
    }

}
