package sydeno.vrserviceprocessor;

import java.io.IOException;
import java.net.ServerSocket;

import matrix.sip.server.ServerSipController;

import sydeno.vrserviceprocessor.galleryservice.GalleryProcessor;

/**
 * Accepts user interaction connections on port 8096 and gives each one its own
 * UserInteractionProcessor thread.
 */
public class UserInteractionListener extends Thread {

    static final int userInteractionListeningPort = 8096;
    private boolean listening = true;

    private ServerSipController serverSipController;
    private GalleryProcessor galleryProcessor;

    public UserInteractionListener(GalleryProcessor galleryProcessor, ServerSipController serverSipController) {
        super("UserInteractionListenerThread");
        this.galleryProcessor = galleryProcessor;
        this.serverSipController = serverSipController;

    }

    public void run() {
        ServerSocket serverSocket = null;
        System.out.println("Starting User Interaction Listener....");

        // open socket for server and connection to port
        try {
            // A failed bind ends the whole process, including the service request listener.
            serverSocket = new ServerSocket(userInteractionListeningPort);
            System.out.println("\tOpened socket at port: " + userInteractionListeningPort);
        } catch (IOException ioe) {
            System.err.println("\tCould not listen on port: " + userInteractionListeningPort);
            System.exit(-1);
        }

        try {
            // The flag is checked only after accept returns, so clearing it stops the loop only
            // once one more connection arrives or fails.
            while (listening) {
                // accepts connection on server socket and creates processor for request that will be started on other
                // thread
                try {
                    // The processor constructor can throw IOException when closing a socket fails;
                    // that ends only this connection.
                    new UserInteractionProcessor(serverSocket.accept(), galleryProcessor, serverSipController).start();
                } catch (IOException ioe) {
                    // a failed connection ends only itself
                    ioe.printStackTrace();
                }
            }
            // close socket if server is no longer listening for new user sessions
            System.out.println("\n Closing server socket.............");
            serverSocket.close();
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
