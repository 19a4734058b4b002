/*
 * Wraps a JMF player and its RTP receive stream in a window. The caller calls initialize to add
 * the player panel, then shows the frame; close releases the player and the window.
 */
package sydeno.vrserviceprocessor.galleryservice.streamreceiver;

import java.awt.Frame;

import javax.media.Player;
import javax.media.rtp.ReceiveStream;

public class PlayerWindow extends Frame {

    Player player;
    ReceiveStream stream;



    public PlayerWindow(Player play, ReceiveStream strm) {

	player = play;
	stream = strm;

    }

    public void initialize() {

      System.out.println("Dodajem player");

	add(new PlayerPanel(player));

	System.out.println("Dodao player");

    }

    /**
     * The player closes before the frame is disposed.
     */
    public void close() {

	player.close();

	setVisible(false);

	dispose();
	
    }


    public void addNotify() {

	super.addNotify();	

	// Packing once the peer exists sizes the window to the panel's preferred size.
	pack();

      
    }

}
