package sydeno.vrserviceprocessor.galleryservice.streamtransmitter;

import sydeno.vrserviceprocessor.galleryservice.GalleryProcessor;
import sydeno.vrserviceprocessor.galleryservice.GalleryServiceData;

/*
*   Waits until the audio transmission has run its course, then ends it.
*/

public class AudioSleepThread extends Thread {
    private AudioVideoFormats avtransmit=null;
    private GalleryProcessor GalProc;
    private GalleryServiceData gsd;
    private String currentServiceVersion = "";

    public AudioSleepThread(AudioVideoFormats avTrans,GalleryProcessor GalProcessor, GalleryServiceData gsd, String serviceVersion){
        currentServiceVersion = serviceVersion;
        avtransmit=avTrans;
        GalProc=GalProcessor;
        this.gsd = gsd;
    }

    public void run(){
        // Blocks for the transmitter's full run time plus margin; an interrupt here ends this
        // thread without ending the transmission.
        InterruptedException sleepInterrupt=avtransmit.sleep();
        if (sleepInterrupt != null) {
            System.err.println("Error 2: " + sleepInterrupt);
            return;
        }
        try {
            // Reached only after the full sleep; an InterruptedException while ending the
            // transmission is reported.
            GalProc.endAudioTransmission(avtransmit, gsd, currentServiceVersion);
        }catch (InterruptedException e) {
            System.err.println("Error 2: " + e);
            Thread.currentThread().interrupt();
        }
    }
}
