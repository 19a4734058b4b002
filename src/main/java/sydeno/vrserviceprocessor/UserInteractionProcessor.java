/*
 * Serves one user-interaction connection on its own thread: run reads the request text up to a SUB
 * character or end of stream, takes the client ID that follows the last "Clinet-ID:" marker, and
 * filters out lines naming ObjectName, LOI or Url when the final profile mentions gallery2 or
 * gallery4. It then hands the client ID and the text to the signaling manager's
 * changeInServiceRequirements. The streams and socket are closed before each return from run,
 * through closeSocket.
 */
package sydeno.vrserviceprocessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.StringTokenizer;

import matrix.sip.server.ServerSipController;

import sydeno.vrserviceprocessor.galleryservice.GalleryProcessor;

public class UserInteractionProcessor extends Thread {

    private Socket socket = null;
    private InputStream socketInput = null;
    private OutputStream socketOutput = null;

    private GalleryProcessor galleryProcessor;
    private ServerSipController serverSipController;

    /**
     * If a stream cannot be opened, the socket is closed and that stream field stays null, which
     * closeSocket later skips; keep-alive is still requested, and a failure there is only printed.
     */
    public UserInteractionProcessor(Socket socket, GalleryProcessor galleryProcessor, ServerSipController serverSipController) throws IOException {
        super("UserInteractionProcessorThread");
        this.socket = socket;
        this.galleryProcessor = galleryProcessor;
        this.serverSipController = serverSipController;

        try {
            socketOutput = socket.getOutputStream();
        } catch (IOException ioe) {
            System.out.println("Unable to open socket output stream!");
            this.socket.close();
        }
        try {
            socketInput = socket.getInputStream();
        } catch (IOException ioe) {
            System.out.println("Unable to open socket input stream!");
            this.socket.close();
        }

        // enable TCP keep-alive
        try {
            socket.setKeepAlive(true);
        } catch (SocketException se) {
            se.printStackTrace();
        }
    }

    public void run() {
        System.out.println("Starting User Interaction Processor....");


        // variables for reading from socket
        String input = new String("");
        // With no charset given, InputStreamReader decodes with the platform default, so read
        // returns decoded characters rather than raw bytes.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socketInput));
        int byteRead = 0;

        System.out.println("bbb");
        try {
            // read until character 26 (SUB) or end of stream
            while ((byteRead = bufferedReader.read()) != 26 && byteRead != -1) {
                // The terminating SUB is never appended, and a stream that ends without one still
                // keeps everything read so far.
                input += (char) byteRead;
            }
        } catch (IOException ioe) {
            // a broken connection leaves an incomplete request: forward nothing
            ioe.printStackTrace();
            closeSocket();
            return;
        }


        System.out.println("Ispisujem input \n" + input);


        // The last marker wins when several appear.
        int index = input.lastIndexOf("Clinet-ID:");

        System.out.println("Index je " + index);
        if (index == -1) {
            System.out.println("The request has no Clinet-ID!");
            closeSocket();
            return;
        }
        // The offset 10 is the marker's length, so the ID is everything after it to the end of the
        // input; "Clinet-ID: 7\n" gives " 7\n", spaces and newline included.
        String clientId = input.substring(index + 10);

        System.out.println(("Klijentski id je " + clientId));


        System.out.println("++++++++++++++");
        System.out.println(serverSipController.getFinalProfile());
        System.out.println("++++++++++++++");

        // drop ObjectName, LOI and Url lines that follow an m=video line
        if (serverSipController.getFinalProfile().contains("gallery2")) {

            // The input contains the marker, so there is at least one token and this first
            // nextToken cannot fail; empty lines yield no token and are dropped.
            StringTokenizer st = new StringTokenizer(input, "\n");
            String line = st.nextToken();

            // Each kept line is prefixed with a newline, so the rebuilt text starts with "\n".
            input = "";


            // line holds the next line not yet copied, null when all are copied
            while (line != null) {

                // Example: "v=0", "m=video 5000", "ObjectName=a", "a=x", "Client-ID: 7" becomes
                // "\nv=0\nm=video 5000\na=x\nClient-ID: 7"; lines before the m=video line are kept
                // unfiltered.
                if (line.contains("m=video")) {
                    input += "\n" + line;

                    line = st.hasMoreTokens() ? st.nextToken() : null;

                    while(line != null && !line.contains("Client-ID"))
                    {
                        if(!line.contains("ObjectName") && !line.contains("LOI") && !line.contains("Url")){
                            input += "\n" + line;}
                        line = st.hasMoreTokens() ? st.nextToken() : null;
                    }
                }

                // Appends the line that stopped the inner loop, such as a Client-ID line, or a
                // line without m=video.
                if (line != null)
                    input += "\n" + line;

                line = st.hasMoreTokens() ? st.nextToken() : null;

            }
        }
        // drop ObjectName, LOI and Url lines before the Client-ID line
        if (serverSipController.getFinalProfile().contains("gallery4")) {

            StringTokenizer st = new StringTokenizer(input, "\n");
            String line = st.nextToken();

            input = "";


            // line holds the next line not yet copied, null when all are copied
            while (line != null) {


                    // Unlike the gallery2 pass, filtering starts at the first line and resumes
                    // after every Client-ID line, so any line containing ObjectName, LOI or Url
                    // but not Client-ID is dropped.
                    while(line != null && !line.contains("Client-ID"))
                    {
                        if(!line.contains("ObjectName") && !line.contains("LOI") && !line.contains("Url")){
                            input += "\n" + line;}
                        line = st.hasMoreTokens() ? st.nextToken() : null;
                    }

            {

                if (line != null)
                    input += "\n" + line;

                line = st.hasMoreTokens() ? st.nextToken() : null;


            }


                   }

        }


        // When both gallery2 and gallery4 appear in the profile, both passes run in that order on
        // the same text.
        serverSipController.getSignalingManager().changeInServiceRequirements(clientId, input);

        System.out.println("UserInteractionProcessor zatvara sockete.");
        closeSocket();
    }

    /**
     * Method that closes the socket streams and the socket and sets the socket reference to null
     */
    private void closeSocket() {
        try {
            if (socketInput != null) {
                socketInput.close();
                System.out.println("\t Socket input stream closed");
            }
            if (socketOutput != null) {
                socketOutput.close();
                System.out.println("\t Socket output stream closed");
            }
            if (socket != null) {
                System.out.println("\n Closing (client) socket at port: " + socket.getPort());
                socket.close();
            }
            // Clearing the reference makes a later call skip the socket close.
            socket = null;
            System.out.println("\t Socket closed");
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

}
