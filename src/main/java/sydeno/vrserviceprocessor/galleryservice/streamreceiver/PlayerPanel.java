/*
 * Shows a JMF player's visual component in the centre of a border layout and reports a preferred
 * size for it. The constructor adds the video component only when the player returns one, so
 * getPreferredSize has to cope with either component being absent.
 */
package sydeno.vrserviceprocessor.galleryservice.streamreceiver;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Panel;

import javax.media.Player;

public class PlayerPanel extends Panel {

    Component videoComponent;
    Component controlsComponent;

    public PlayerPanel(Player player) {

	System.out.println("Usao u konstruktor player panela");

        setLayout(new BorderLayout());

	System.out.println("Setao sam layout");

        // The assignment keeps the visual component for getPreferredSize; a player without video,
        // such as audio only, returns null here and the panel stays empty.
        if ((videoComponent = player.getVisualComponent()) != null) {

           System.out.println("Dodajem vizualnu komponentu");

	   add("Center", videoComponent);

	   System.out.println("Dodao vizualnu komponentu");
                        
        }

	else {
	    System.out.println("videoComponent je null");

	 }

    }     

    public Dimension getPreferredSize() {
        int w = 0, h = 0;

	if (videoComponent != null) {
	    Dimension size = videoComponent.getPreferredSize();
	    w = size.width;
	    h = size.height;
	}

	// A controls component, when set, stacks below the video: its height adds to the total, and
	// its width counts only if there is no video width.
	if (controlsComponent != null) {
	    Dimension size = controlsComponent.getPreferredSize();
	    if (w == 0)
		w = size.width;
	    h += size.height;
	}

	// The width is never below 160, so an audio-only panel with w = 0 still reports a width of
	// 160.
	if (w < 160)
	    w = 160;

        return new Dimension(w, h);
    }

}
