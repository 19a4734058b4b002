package matrix.chat;

import java.applet.Applet;
import java.awt.Event;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ChatFrame extends Frame {
	private static final long serialVersionUID = 1L;

	private Applet parent;

	public ChatFrame(Applet parent,String title) {
		super(title);
		this.parent=parent;
		// Java 17 adds a WindowListener to a Frame with a text field, so handleEvent no longer sees closing.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				handleEvent(new Event(ChatFrame.this,Event.WINDOW_DESTROY,null));
			}
		});
	}

	/**
	 * Closing the window shuts down the network and ends the JVM, as the stand-alone application
	 * needs.
	 */
	public boolean handleEvent(Event evt) {
		if (evt.id==Event.WINDOW_DESTROY) {
			parent.destroy();
			dispose();
			System.exit(0);
			return true;
		} else {
			return false;
		}
	}
}
