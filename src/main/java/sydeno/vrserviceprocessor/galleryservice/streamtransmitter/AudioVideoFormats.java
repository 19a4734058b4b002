package sydeno.vrserviceprocessor.galleryservice.streamtransmitter;

import java.awt.Dimension;
import java.io.IOException;
import java.net.InetAddress;

import javax.media.Codec;
import javax.media.Control;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Duration;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoProcessorException;
import javax.media.Owned;
import javax.media.Player;
import javax.media.Processor;
import javax.media.Time;
import javax.media.control.QualityControl;
import javax.media.control.TrackControl;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;
import javax.media.rtp.RTPManager;
import javax.media.rtp.SendStream;
import javax.media.rtp.SessionAddress;

/**
 * Sends one selected track of a media source over RTP. start() builds and realizes a processor for
 * that track, then opens one RTPManager per output stream; stop() releases both.
 */
public class AudioVideoFormats{

	private MediaLocator locator;
	private String ipAddress;
	private int portBase;
	private int trackNumber;
    Time duration=null;
    private long processDuration;
    Time stoptime=null;
    private long remainingtime;
    private long currenttime;
	private Processor processor = null;
	private RTPManager rtpManager[];
	private DataSource dataOutput = null;

    //Preparing for codec changes
    private ChosenAudioCodec chosenAudiocodec = new ChosenAudioCodec();
    private ChosenVideoCodec chosenVideocodec = new ChosenVideoCodec();


    //Main constructor
    public AudioVideoFormats(MediaLocator locator, String ipAddress, String portBase, Format format, int trackNumber){
		this.locator = locator;
		this.ipAddress = ipAddress;
		this.trackNumber=trackNumber;

		// A non-numeric portBase throws NumberFormatException out of the constructor.
		Integer integer = Integer.valueOf(portBase);
		if (integer != null){
            this.portBase = integer.intValue();
        }
	}
	
	/**
	 * Returns null on success, otherwise an error message. Synchronized with stop() so a restart
	 * cannot interleave with teardown.
	 */
	public synchronized String start() {
		String result;

        //Create Processor
        result = createProcessor();
		if (result != null){
			// A processor created before the failure is closed, so stop() finds nothing to release.
			if (processor != null) {
				processor.close();
				processor = null;
			}
			return result;
        }
		//Create RTP session
		result = createTransmitter();
		// The processor and the RTP managers made so far are released here, as stop() skips them
		// once the processor is cleared.
		if (result != null) {
			processor.close();
			processor = null;
			for (int i = 0; i < rtpManager.length; i++) {
				if (rtpManager[i] != null) {
					rtpManager[i].dispose();
				}
			}
			return result;
		}

        processor.start();

		return null;
	}

    //Returns the processor's current media time
    private Time returnTime(){
        return processor.getMediaTime();
    }

    //Preparing for codec changes
    private Time mediaTime=null;
    private void setTime(Time time){mediaTime=time;}
    public Processor getProcessor(){return processor;}

    public void changeAudioCodec(String newFormatName)
    {
        chosenAudiocodec.setName(newFormatName);
        // Saved so the next createProcessor seeks the new processor to this point and counts the
        // remaining time from it. The start() result is not checked.
        mediaTime=processor.getMediaTime();
        System.out.println("Stopping processor");
        stop();
        System.out.println("Starting processor");
        start();
    }

    public void changeVideoCodec(String newFormatName)
    {
        chosenVideocodec.setName(newFormatName);
        mediaTime=processor.getMediaTime();
        System.out.println("Stopping processor");
        stop();
        System.out.println("Starting processor");
        start();
    }

    public ChosenAudioCodec returnchosenAudiocodec() {return chosenAudiocodec;}

    public ChosenVideoCodec returnchosenVideocodec() {return chosenVideocodec;}

    public void setChosenAudiocodec(String newFormat){chosenAudiocodec.setName(newFormat);}
    public void setChosenVideocodec(String newFormat){chosenVideocodec.setName(newFormat);}

    public void stop() {
 	    synchronized (this) {
	        // The processor is stopped before it is closed. The null check makes a repeated
	        // stop(), or one after a failed transmitter, do nothing.
	        if (processor != null) {
	            processor.stop();
                processor.close();
	            processor = null;
	    
	            for (int i = 0; i < rtpManager.length; i++) {
	                rtpManager[i].removeTargets("Session ended.");
	                rtpManager[i].dispose();
	            }
	        }
	    }
    }
  
    private String createProcessor() {
		
		if (locator == null){
			return "Locator is null";
        }

		DataSource ds;

		try {
			ds = javax.media.Manager.createDataSource(locator);
		} catch (Exception e) {
			return "Couldn't create DataSource";
		}
		
		// Try to create a processor to handle the input source. 
		try {
			processor = javax.media.Manager.createProcessor(ds);
		} catch (NoProcessorException npe) {
			return "Couldn't create processor";
		} catch (IOException ioe) {
			return "IOException creating processor";
		}

		// Blocks until the processor reaches Configured or is closed.
		boolean result = waitForState(processor, javax.media.Processor.Configured);
		if (result == false){
			return "Couldn't configure processor";
        }

		//Get the tracks from the processor
		TrackControl [] tracks = processor.getTrackControls();

		//Do we have at least one track?
		if (tracks == null || tracks.length < 1){
			return "Couldn't find tracks in processor";
        }

		//Set the output content descriptor to RAW_RTP
		//This will limit the supported formats reported from
		//Track.getSupportedFormats to only valid RTP formats.
        ContentDescriptor cd = new ContentDescriptor(ContentDescriptor.RAW_RTP);
		// Must be set before getSupportedFormats below so that only RTP-capable formats are
		// listed.
		processor.setContentDescriptor(cd);

        boolean atLeastOneTrack = false;

		//Program the tracks.
        System.out.println("Trackova ima "+tracks.length);
		for (int i = 0; i < tracks.length; i++) {

            tracks[i].getFormat();
            if(tracks[i].isEnabled())
                    System.out.println("Track je enabled");
            System.out.println("I je "+i+", a tracknumber je "+trackNumber);
			// Only the track at index trackNumber is programmed; every other track is disabled, so
			// the output carries at most one stream.
			if (tracks[i].isEnabled()&&i==trackNumber) {
				
				Format[] supported = tracks[i].getSupportedFormats();

                System.out.println("Formats for track "+i+" are next:");
                for (int j=0; j<supported.length; j++)
                {
                    System.out.println("Supported format: "+supported[j]);
                }

                // We've set the output content to the RAW_RTP.
                // So all the supported formats should work with RTP.
				if (supported.length > 0) {
					Format chosen;
                    // Default pick is the first supported format, with video resized to a size the
                    // RTP encoder accepts.
                    if (supported[0] instanceof VideoFormat){
						chosen = checkForVideoSizes(tracks[i].getFormat(), supported[0]);
                    }
					else{
						chosen = supported[0];
                    }

                    System.out.println("Chosen audio codec= "+chosenAudiocodec.getName());
                    System.out.println("Chosen video codec= "+chosenVideocodec.getName());

                    // Overrides the default with the first supported format whose description
                    // starts with the chosen codec's prefix. Audio names are tried before video
                    // names, and GSM matches a lowercase "gsm". With the defaults ULAW and JPEG,
                    // only a JPEG format can win. A video format is resized as the default is.
                    for (int k = 0; k < supported.length; k++) {
                        String ime=supported[k].toString();
                        if (chosenAudiocodec.getName().compareTo("PCM")==0 && ime.startsWith("PCM")) {
                            chosen=supported[k];
                            break;
                         } else
                        if (chosenAudiocodec.getName().compareTo("LINEAR")==0 && ime.startsWith("LINEAR")) {
                            chosen=supported[k];
                            break;
                        } else
                        if (chosenAudiocodec.getName().compareTo("GSM")==0 && ime.startsWith("gsm")) {
                            chosen=supported[k];
                            break;
                        } else
                        if (chosenAudiocodec.getName().compareTo("g723")==0 && ime.startsWith("g723")) {
                            chosen=supported[k];
                            break;
                        } else
                        if (chosenVideocodec.getName().compareTo("H263")==0 && ime.startsWith("H263")) {
                            chosen=checkForVideoSizes(tracks[i].getFormat(), supported[k]);
                            break;
                        } else
                        if (chosenVideocodec.getName().compareTo("MPEG")==0 && ime.startsWith("MPEG")) {
                            chosen=checkForVideoSizes(tracks[i].getFormat(), supported[k]);
                            break;
                        } else
                        if (chosenVideocodec.getName().compareTo("JPEG")==0 && ime.startsWith("JPEG")) {
                            chosen=checkForVideoSizes(tracks[i].getFormat(), supported[k]);
                            break;
                        }
                    }
						
					tracks[i].setFormat(chosen);
                    System.out.println("Track "+i+" is set to transmit as:");
                    System.out.println("  "+chosen);
					atLeastOneTrack = true;
				} else{
					tracks[i].setEnabled(false);
                }
			} else{
				tracks[i].setEnabled(false);
            }
		}
		if (!atLeastOneTrack) {        
			return "Couldn't set any of the tracks to a valid RTP format";
        }
		//Realize the processor. This will internally create a flow
		//graph and attempt to create an output datasource for the
		//RTP frames.
		result = waitForState(processor, javax.media.Controller.Realized);
		if (result == false) {
			return "Couldn't realize processor";
        }

        // stoptime is the clip duration plus the processor's media time before any seek, in
        // nanoseconds. After a codec change, processDuration is the time left from the saved
        // mediaTime.
        duration=processor.getDuration();
        processDuration=duration.getNanoseconds();
        stoptime=new Time(processor.getDuration().getNanoseconds()+processor.getMediaTime().getNanoseconds());
        if (mediaTime!=null) {
           processor.setMediaTime(mediaTime);
           processDuration=stoptime.getNanoseconds()-mediaTime.getNanoseconds();
        }
        // Nanoseconds to milliseconds plus one second of slack. A 30 s clip from the start gives
        // 31000 ms; resumed at 10 s it gives 21000 ms.
        processDuration=processDuration/1000000;
        processDuration=processDuration+1000;
        System.out.println("process duration = "+ processDuration) ;


		//Set the JPEG quality to 0.5.
        setJPEGQuality(processor, 0.5f);

		//Get the output data source of the processor
		 dataOutput = processor.getDataOutput();

		// dataOutput is the source createTransmitter sends from. setJPEGQuality above does nothing
		// when no JPEG encoder is present.
		return null;
	}

    //Creating home ports for video and audio streams to be transmitted
    public int homeport=8000;
    public void sethomeport(int port){homeport=port;}
    public int gethomeport(){return homeport;}

	private String createTransmitter() {

		PushBufferDataSource pbds = (PushBufferDataSource) dataOutput;
		PushBufferStream pbss[] = pbds.getStreams();

		rtpManager = new RTPManager[pbss.length];
		SessionAddress localAddr, destAddr;
		InetAddress ipAddr;
		SendStream sendStream;

		int i=0;
		while(i<pbss.length){
			try {
				rtpManager[i] = RTPManager.newInstance();
							
				// homeport grows by 2*i on top of its previous value. From 9000, three streams
				// bind local ports 9000, 9002 and 9006, while destinations use portBase,
				// portBase+2 and portBase+4. The advanced value carries into any restart.
				homeport += 2*i;

				int port = portBase + 2*i;
				
				ipAddr = InetAddress.getByName(ipAddress);
				localAddr = new SessionAddress( InetAddress.getLocalHost(),homeport);
				destAddr = new SessionAddress(ipAddr, port);
				rtpManager[i].initialize( localAddr);				
				rtpManager[i].addTarget( destAddr);

                System.out.println("Created RTP session: " + ipAddress + " " + port);

                sendStream = rtpManager[i].createSendStream(dataOutput, i);
				sendStream.start();
				
	
            } catch (Exception e) {
				return e.getMessage() != null ? e.getMessage() : e.toString();
			}
            i++;
		}
		
		return null;
	}

	/**
	 * Returns a video format sized for the RTP encoder. JPEG rounds each side down to a multiple
	 * of 8, so 321x241 becomes 320x240. H.263 decides from width alone: under 128 gives 128x96,
	 * under 176 gives 176x144, otherwise 352x288. Any other format is returned unchanged.
	 */
	Format checkForVideoSizes(Format original, Format supported) {
		int width, height;
                
		Dimension size = ((VideoFormat) original).getSize();
		Format jpegFormat = new Format(VideoFormat.JPEG_RTP);
		Format h263Format = new Format(VideoFormat.H263_RTP);
		if (supported.matches(jpegFormat)) {
			// For JPEG, make sure width and height are divisible by 8.
			width = (size.width % 8 == 0 ? size.width : (size.width / 8) * 8);
			height = (size.height % 8 == 0 ? size.height :(size.height / 8) * 8);
		} else if (supported.matches(h263Format)) {
			// For H.263, we only support some specific sizes.
			if (size.width < 128) {
				width = 128;
				height = 96;
			} else if (size.width < 176) {
				width = 176;
				height = 144;
			} else {
				width = 352;
				height = 288;
			}	
		} else {
			// We don't know this particular format. We'll just
			// leave it alone then.
			return supported;
		}	
                
    	return (new VideoFormat(null,
			   	  new Dimension(width, height),
				  Format.NOT_SPECIFIED,
				  null,
				  Format.NOT_SPECIFIED)).intersects(supported);
    }
	
    /**
     * Shared monitor: waitForState waits on it and StateListener notifies on it.
     */
    private Integer stateLock = new Integer(0);
    private boolean failed = false;
	    
    Integer getStateLock() {
		return stateLock;
	}
	    
    void setFailed() {
		failed = true;
	}
	    
    /**
     * Returns true once the processor reaches state, and false if it closed or the wait was
     * interrupted. Each call adds a new StateListener, so a full start leaves two attached.
     */
    private synchronized boolean waitForState(Processor proc, int state) {  
        proc.addControllerListener(new StateListener());
		failed = false;
		// Call the required method on the processor
		if (state == javax.media.Processor.Configured) {
			proc.configure();
		} else if (state == javax.media.Processor.Realized) {
			proc.realize();
        }
		
		// Wait until we get an event that confirms the success of the
		// method, or a failure event.
		// See StateListener inner class
		while (proc.getState() < state && failed != true) {
			// Every controller event wakes this loop, which then re-checks the state and the
			// failed flag.
			synchronized (getStateLock()) {
				try {
					// Checked again under the lock, so a state reached since the check above is not
					// waited for.
					if (proc.getState() < state && failed != true)
						getStateLock().wait();
				} catch (InterruptedException ie) {
					return false;
                }
			}
		}
		
		if (failed){
			return false;
        } else{
			return true;
        }
    }
	    
	/**
	 * Inner Class.
	 */
    class StateListener implements ControllerListener {
	
		public void controllerUpdate(ControllerEvent ce) {
		
			// If there was an error during configure or
			// realize, the processor will be closed
			if (ce instanceof ControllerClosedEvent){
				// A close during configure or realize marks the wait as failed.
				setFailed();
            }
			
			// All controller events, send a notification
			// to the waiting thread in waitForState method.
			if (ce instanceof ControllerEvent) {
				synchronized (getStateLock()) {
					getStateLock().notifyAll();
				}
			}
		}
    }			

    /**
     * Sleeps the calling thread for processDuration plus 5000 ms, so 31000 ms becomes 36000 ms.
     * Returns the interrupt instead of throwing it.
     */
    public InterruptedException sleep(){
        System.out.println("Start transmission for " + (processDuration/1000)  + " seconds");
        try {
            System.out.println("Kreno spat");
            Thread.currentThread().sleep(processDuration+5000);
            System.out.println("BUDJENJEEEE");
        }catch (InterruptedException ie) {
            return ie;
        }
        return null;
    }

    /**
     * Sleeps a fifth of processDuration; for example, 31000 ms gives 6200 ms.
     */
    public InterruptedException semisleep(){
        System.out.println("Start transmission for " + (processDuration/1000)  + " seconds");
        try {
            Thread.currentThread().sleep(processDuration/5);
        }catch (InterruptedException ie) {
            return ie;
        }
        return null;
    }

    public static void main(String[] args) {
			// We need at least three parameters
			// i.e. the media source, the destination IP and the port base
			 
		if (args.length < 3) {
				// prUsage exits the JVM, so main never runs with fewer than three arguments.
				prUsage();
        }
				
		Format fmt = null;
				
		int i = 0;
        AudioVideoFormats avTransmit =  new AudioVideoFormats(new MediaLocator(args[i]), args[i+1], args[i+2], fmt, 0);
        AudioVideoFormats avTransmit2 = new AudioVideoFormats(new MediaLocator(System.getProperty("transmitter2.source", "file:/D:/postdiplomski/Izvedba_modela/Sounds_and_Video_clips/toyota.mpeg")), System.getProperty("transmitter2.destIP", "203.0.113.107"), "22226", fmt, 1);


		String result = avTransmit.start();
		if (result != null) {
			System.err.println("Error 1: " + result);
			System.exit(0);
        }

        avTransmit2.sethomeport(9000);
        String result2 = avTransmit2.start();
        if (result2 != null) {
			System.err.println("Error 1: " + result2);
			System.exit(0);
        }

        InterruptedException semisleepInterrupt=avTransmit2.semisleep();
        if (semisleepInterrupt != null) {
			System.err.println("Error 2: " + semisleepInterrupt);
			System.exit(0);
        }

        semisleepInterrupt=avTransmit2.semisleep();

        avTransmit2.changeAudioCodec("mpegaudio");
        avTransmit.changeVideoCodec("MPEG");

        InterruptedException sleepInterrupt=avTransmit2.sleep();
		if (sleepInterrupt != null) {
			System.err.println("Error 2: " + sleepInterrupt);
			System.exit(0);
        }
        avTransmit.stop();
        avTransmit2.stop();

		System.out.println("...transmission ended.");
		System.exit(0);
	}


	static void prUsage() {
		System.out.println("Usage: AVTransmiter <sourceURL> <destIP> <destPortBase>");
		System.out.println("     <sourceURL>: input URL or file name");
		System.out.println("     <destIP>: multicast, broadcast or unicast IP address for the transmission");
		System.out.println("     <destPortBase>: network port numbers for the transmission.");
		System.out.println("                     The first track will use the destPortBase.");
		System.out.println("                     The next track will use destPortBase + 2 and so on.\n");
		System.exit(0);
	}

	/**
	 * Sets the quality on the first QualityControl whose owning codec can output JPEG, then stops
	 * searching.
	 */
	void setJPEGQuality(Player p, float val) {
        		
		Control cs[] = p.getControls();
		QualityControl qc = null;
		VideoFormat jpegFmt = new VideoFormat(VideoFormat.JPEG);
        
		// Loop through the controls to find the Quality control for
		// the JPEG encoder.
		for (int i = 0; i < cs.length; i++) {
                        
			if (cs[i] instanceof QualityControl &&
		    	cs[i] instanceof Owned) {
				Object owner = ((Owned)cs[i]).getOwner();
 
				// Check to see if the owner is a Codec.
				// Then check for the output format.
				if (owner instanceof Codec) {
					Format fmts[] = ((Codec)owner).getSupportedOutputFormats(null);
				
					for (int j = 0; j < fmts.length; j++) {
						if (fmts[j].matches(jpegFmt)) {
							qc = (QualityControl)cs[i];
							qc.setQuality(val);
							System.out.println("- Setting quality to " + 
									val + " on " + qc);
							break;
						}
					}
				}
				
				if (qc != null) {
                    break;
                }
			}
		}
	}	
	
}
