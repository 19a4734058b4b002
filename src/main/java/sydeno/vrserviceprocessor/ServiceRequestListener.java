package sydeno.vrserviceprocessor;

import hr.fer.tel.nims.dsa.server.sipagent.SessionData;

import java.io.IOException;
import java.net.ServerSocket;

import matrix.sip.server.ServerSipController;

import sydeno.vrserviceprocessor.galleryservice.GalleryProcessor;

/**
 * Class that listens for Service Request
 */
public class ServiceRequestListener extends Thread {
    /**
     * The port is fixed, so only one listener per host can bind it; a failed bind ends the whole
     * process, not just this thread.
     */
    private static final int serviceRequestListeningPort = 8095;
    private boolean listening = true;

    private UserInteractionListener userInteractionListener;

    private ServicesData serviceData = new ServicesData();
    /**
     * This gallery processor and serviceData are shared by every ServiceProcessor thread, so all
     * sessions work on the same gallery metadata.
     */
    private GalleryProcessor galleryProcessor = new GalleryProcessor(serviceData);

    private String callId;

    private ServerSipController serverSipController;

    /**
     * Constructor
     *
     * @param callId
     * @param serverSipController
     */
    public ServiceRequestListener(String callId, ServerSipController serverSipController) {
        super("ServiceRequestListenerThread");
        this.callId = callId;
        this.serverSipController = serverSipController;
        // The processor is registered with the controller here, before run starts, so the
        // controller can reach it before any connection arrives.
        serverSipController.setGalleryProcessor(galleryProcessor);
    }

    /**
     * Method that starts server listening to gallery requests on port 8095
     */
    public void run() {
        ServerSocket serverSocket = null;
        System.out.println("Starting Service Request Listener....");

        // open socket for server and connection to port
        try {
            serverSocket = new ServerSocket(serviceRequestListeningPort);
            System.out.println("\tOpened socket at port: " + serviceRequestListeningPort);
        } catch (IOException ioe) {
            System.err.println("\tCould not listen on port: " + serviceRequestListeningPort);
            System.exit(-1);
        }

        boolean start = true;
        try {
            // The flag is checked only after accept returns, so clearing it stops the loop only
            // once one more connection arrives or fails.
            while (listening) {
                // accepts connection on server socket and processes the request on another thread
                try {
                    new ServiceProcessor(serverSocket.accept(), serviceData, galleryProcessor, serverSipController).start();
                } catch (IOException ioe) {
                    // a failed connection ends only itself
                    ioe.printStackTrace();
                }
                // the user interaction listener is started once, after the first connection
                if (start) {
                    userInteractionListener = new UserInteractionListener(galleryProcessor, serverSipController);
                    userInteractionListener.start();
                    start = false;
                }
            }
            // The loop body runs at least once before the flag can end it, so the user interaction
            // listener is always set here.
            userInteractionListener.setListening(false);

            // close socket if server is no longer listening for new user sessions
            System.out.println("\n Closing server socket.............");
            serverSocket.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * notify gallery about incoming media server call ID to get its SDP
     *
     * @param callId
     * @param sessionData
     */
    public void notifyGalleryProcessor(String callId, SessionData sessionData) {
        try {
            // Only the controller's final profile and the call ID are passed; both stream
            // arguments are null.
            galleryProcessor.processService(null, serverSipController.getFinalProfile(), null,
                    callId);

        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * @param listening
     */
    public void setListening(boolean listening) {
        this.listening = listening;
    }

}
