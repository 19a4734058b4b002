package matrix.chat;

import java.applet.Applet;
import java.awt.Event;
import java.awt.Frame;

public class ChatFrame extends Frame {
	private static final long serialVersionUID = 1L;

	private Applet parent;

	public ChatFrame(Applet parent,String title) {
		super(title);
		this.parent=parent;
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
