/*
 * Streams a media file's first two tracks over RTP through two AudioVideoFormats transmitters,
 * then stops them in turn. main starts each one, sleeps a fifth of the first one's run time and
 * stops it. After a second such pause, it restarts the second transmitter under a new audio codec
 * name, resuming from its saved media time. It then sleeps out that transmitter's remaining time
 * plus margin and stops it. The thread fields hold a source, destination and format for one
 * transmission.
 */
package sydeno.vrserviceprocessor.galleryservice.streamtransmitter;

import javax.media.Format;
import javax.media.MediaLocator;

public class StartTransmitter extends Thread {
	public MediaLocator locator;
    public String ipAddress;
	public String portBase;
    public String format;
	Format fmt = null;
		
	public StartTransmitter(MediaLocator locator, String ipAddress, String portBase, String format){
		this.locator = locator;
		this.ipAddress = ipAddress;
		this.portBase = portBase;
        this.format = format;

		fmt = new Format(format);
	}

    int i=0;
    
	public static void main(String[] argv) {
        String source = System.getProperty("transmitter.source", "file:/C:/Program Files/Apache Software Foundation/Tomcat 5.5/webapps/ROOT/DeepMatrix/world/corolla.mpeg");
        String destIP = System.getProperty("transmitter.destIP", "192.168.1.50");
        AudioVideoFormats avTransmit =  new AudioVideoFormats(new MediaLocator(source), destIP, "22222",new Format("mpegvideo"),0);
        AudioVideoFormats avTransmit2 = new AudioVideoFormats(new MediaLocator(source), destIP, "22224",new Format("mpegaudio"),1);

        avTransmit.sethomeport(9000);
		String result = avTransmit.start();
        if (result != null) {
			System.err.println("Error 1: " + result);
			System.exit(0);
        }

        // Local port 9002 differs from the first transmitter's 9000, so the two RTP sessions bind
        // separate local ports.
        avTransmit2.sethomeport(9002);
		String result2 = avTransmit2.start();
        if (result2 != null) {
			System.err.println("Error 1: " + result2);
			System.exit(0);
        }


	    InterruptedException semisleepInterrupt=avTransmit.semisleep();
		if (semisleepInterrupt != null) {
			System.err.println("Error 2: " + semisleepInterrupt);
			System.exit(0);
        }

        avTransmit.stop();
        
        semisleepInterrupt=avTransmit2.semisleep();

        avTransmit2.changeAudioCodec("mpegaudio");

        InterruptedException sleepInterrupt=avTransmit2.sleep();
		if (sleepInterrupt != null) {
			System.err.println("Error 2: " + sleepInterrupt);
			System.exit(0);
        }
        avTransmit2.stop();

		System.out.println("...transmission ended.");
		System.exit(0);
	}
}
