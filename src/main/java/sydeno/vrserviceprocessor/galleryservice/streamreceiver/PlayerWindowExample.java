package sydeno.vrserviceprocessor.galleryservice.streamreceiver;

import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;

/**
 * Example of the PlayerWindow screen: opens a JMF player on a media file, shows it in a
 * PlayerWindow, plays for a few seconds and closes the window.
 * Usage: PlayerWindowExample <mediaURL> [seconds]
 */
public class PlayerWindowExample {

    public static void main(String[] args) throws Exception {
	if (args.length < 1) {
	    System.out.println("Usage: PlayerWindowExample <mediaURL> [seconds]");
	    // Exits with status 0 when no URL is given.
	    System.exit(0);
	}
	// A non-numeric second argument throws NumberFormatException before any player is created.
	int seconds = args.length > 1 ? Integer.parseInt(args[1]) : 5;

	// Blocks until the player is realized, so it is ready before the window is built around it.
	Player player = Manager.createRealizedPlayer(new MediaLocator(args[0]));
	PlayerWindow window = new PlayerWindow(player, null);
	window.initialize();
	window.setVisible(true);
	player.start();
	System.out.println("Showing " + args[0] + " in a " + window.getWidth() + "x"
			   + window.getHeight() + " window for " + seconds + " seconds");

	// Multiplies as long, so a large seconds value does not overflow int.
	Thread.sleep(seconds * 1000L);
	System.out.println("Media time " + player.getMediaTime().getSeconds() + " s");
	window.close();
	System.out.println("Window closed.");
	// Ends the JVM, including any threads the player or window still keep running.
	System.exit(0);
    }
}
