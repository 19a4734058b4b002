/*
 * Splits the name of each VRML event into audio and video event, service and object URL fields,
 * then calls the gallery servlet with them. processEvent resets and fills the six public fields,
 * and startTransmitter builds the servlet GET URL from them and opens it. A second path, sendPost,
 * reads the servlet address and port from a request file through HttpRequestParser. It then reuses
 * or opens the shared socket, and sendRequest streams the file's bytes over it. The socket and
 * socketOutput fields are shared by sendPost, sendRequest and closeSocket, and closeSocket sets
 * socket back to null so the next sendPost opens a new one.
 */
package sydeno.vrserviceprocessor.galleryservice.streamreceiver;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import sydeno.vrserviceprocessor.HttpRequestParser;

import vrml.Event;
import vrml.node.Script;

/** 
 * Receives events from the VRML world and forwards the audio/video
 * event, service and object URL to the GalleryServlet.
 */
public class VrmlEvents extends Script {

    boolean started = false;
    
    /**
     * Kept across sendPost calls so a connection to the same host and port is reused.
     */
    private Socket socket = null;
    private OutputStream socketOutput = null;
    private String path = "Gallery_start_audio.txt";
    public String AudioeventName;
    public String Audioservicename;
    /**
     * An empty object URL tells startTransmitter that the event carried no audio part.
     */
    public String AudioObjectUrl="";
    public String VideoeventName;
    public String Videoservicename;
    public String VideoObjectUrl="";    

    /**
     * For "audioplayANDradioANDh_x:8080/a", index1 is 9 and index2 is 17, and index3 is -1. So
     * AudioObjectUrl is everything from index 20, "h_x:8080/a".
     */
    public void processEvent(Event event) {

		System.out.println("Caught event");
		
		String vrmlevent = event.getName();
		
		System.out.println(new StringBuffer("event name: ").append(vrmlevent).toString());	

		String eventname;

		// each event names all it asks for: nothing is kept from an earlier one
		AudioeventName = Audioservicename = VideoeventName = Videoservicename = null;
		AudioObjectUrl = VideoObjectUrl = "";

		// the event name has the form eventANDserviceANDurl[ANDeventANDserviceANDurl]
		int index1 = vrmlevent.indexOf("AND");
		// A name with no "AND" gives index1 = -1, so substring(0,-1) below throws outside the try,
		// and the exception leaves processEvent.
		int index2 = vrmlevent.indexOf("AND",index1+3);
		int index3 = vrmlevent.indexOf("AND",index2+3);
		
		eventname = vrmlevent.substring(0,index1);
		// The two tests are independent: a first part containing both "audio" and "video" fills
		// both field sets from the same three parts.
		if(eventname.indexOf("audio")!=-1) {
		AudioeventName = vrmlevent.substring(0,index1);
		System.out.println(AudioeventName);
		Audioservicename = vrmlevent.substring(index1+3,index2);
		System.out.println(Audioservicename);
		if(index3!=-1)
			AudioObjectUrl = vrmlevent.substring(index2+3,index3);
		else
			AudioObjectUrl = vrmlevent.substring(index2+3);
		System.out.println(AudioObjectUrl);
	    }
		if(eventname.indexOf("video")!=-1)
		{
		VideoeventName = vrmlevent.substring(0,index1);
		System.out.println(VideoeventName);
		Videoservicename = vrmlevent.substring(index1+3,index2);
		System.out.println(Videoservicename);
		if(index3!=-1)		
			VideoObjectUrl = vrmlevent.substring(index2+3,index3);
		else
			VideoObjectUrl = vrmlevent.substring(index2+3);
		System.out.println(VideoObjectUrl);
	    }
    	// The second triple always fills the video fields, whatever it is named, and replaces any
    	// video values taken from the first triple. If index5 is -1, the name has too few "AND"s,
    	// and substring(index4+3,-1) throws.
    	if(index3!=-1)
		{
    	int index4 = vrmlevent.indexOf("AND", index3+3);
    	int index5 = vrmlevent.indexOf("AND",index4+3);
		VideoeventName = vrmlevent.substring(index3+3,index4);
		System.out.println(VideoeventName);
		Videoservicename = vrmlevent.substring(index4+3,index5);
		System.out.println(Videoservicename);
		VideoObjectUrl = vrmlevent.substring(index5+3);
		System.out.println(VideoObjectUrl);
	    }

		

		// Any failure in building or opening the servlet URL is printed, so processEvent returns
		// normally.
		try {

			System.out.println("bbbbbb");
            startTransmitter(Audioservicename, AudioeventName, AudioObjectUrl,Videoservicename, VideoeventName, VideoObjectUrl);

		}catch(Exception ex) {
	    	System.out.println("Dogodila se greska");
	    	ex.printStackTrace();
		}

		System.out.println("ccccc");

    } 
    
    /**
     * Returns true only after the whole request file has been written to the socket. On each
     * failure it prints a message and returns false.
     */
    private boolean sendPost(String profile) {
    
    	FileInputStream httpRequest = null;
    	String serverAddress = null;
    	String serverPort = null;
    
    	System.out.println("1");
    
    	try {
	// open the request file to read the Servlet address
		httpRequest = new FileInputStream(profile);
		// The parser consumes the stream, so the file is opened again to give sendRequest a stream
		// from its first byte.
		HttpRequestParser requestParser =
			new HttpRequestParser( httpRequest );
		serverAddress = requestParser.getServerAddress();
		serverPort = requestParser.getServerPort();
		// reopen the request file ...
		httpRequest = new FileInputStream( profile );

		System.out.println("2");
	// fatal error: could not extract either the Servlet address or port
		if ( serverAddress == null || serverPort == null ) {
	    	System.out.println("Could not read Servlet address or port");
	    	closeFile( httpRequest );
	    	return false;
		}
    	}
    	catch( FileNotFoundException fnfe ) {
		System.out.println(
	    	"Could not find the request file!" + "File Not Found"
	    	);
		return false;
    	}
    	catch( IOException ioe ) {
		System.out.println(
	    	"Error reading the request file!" + "Read Error"
	    	);
		closeFile( httpRequest );
		return false;
    	}
    
	
    	System.out.println("3");
    	
    	try {
    
    		// The socket is kept only when its host name and port match the file's. A non-numeric
    		// port throws NumberFormatException, which none of the catches below handle.
    		if ( socket != null ) {
    	// reopen the socket only if the Servlet address or port differ
    			if ( ( socket.getInetAddress().getHostName().
    						compareTo(serverAddress) != 0 ) || 
    					(socket.getPort() != (new Integer(serverPort)).intValue()) ) {
    	    		
    				closeSocket();
    		socket = new Socket(
    	    InetAddress.getByName( serverAddress ),
    			   	(new Integer( serverPort )).intValue()
    	    );
    			}
    		}
    		else {
    	// open the socket
    
    	socket = new Socket(
    		InetAddress.getByName( serverAddress ),
    			   (new Integer( serverPort )).intValue()
    			  );
		    
    			socket.setKeepAlive(true);
		}

    		System.out.println("4");
    
		// Taken from whichever socket is current, so sendRequest writes to the one just chosen.
		socketOutput = socket.getOutputStream();

		System.out.println("5");

    
		try {
    		// send the request
    			sendRequest( httpRequest );
	    
			// put the current transaction to rest
	    		closeFile( httpRequest );
    	}
    	catch( FileNotFoundException fnfe ) {
    		fnfe.printStackTrace();
	    	System.out.println(
				"Could not open the file " +
				"to write the response to!" + "Response File Writing Error"
				);
    		closeSocket();
    		return false;
    	}
    	catch( IOException ioe ) {
    		ioe.printStackTrace();
    		System.out.println(
				"An I/O error has occured on the socket!\n" +
				"Is the server alive?" + "Socket Creation Error"
			);
    		// After a write failure the socket is closed and set to null, so the next sendPost
    		// reconnects.
    		closeSocket();
    		return false;
    	}
	}
    	catch( UnknownHostException uhe ) {
    		uhe.printStackTrace();
    		System.out.println(
    		"The server's IP address could not be determined!" + 
    		"Name Resolution Error"
    	);
	return false;
    	}
    	catch( IOException ioe ) {
    		ioe.printStackTrace();
    		System.out.println(
    		"An I/O error has occured on the socket!\n" +
    		"Is the server alive?" + "Socket Creation Error"
    		);
    		closeFile( httpRequest );
    		closeSocket();
    		return false;
    	}
    	catch( SecurityException se ) {
	// the applet applied for an unpermitted access request
    	se.printStackTrace();
    	System.out.println(
	    	"Insufficient clearance for opening the socket!" +
				   "Security Exception"
			  );
    	closeFile( httpRequest );
    	return false;
    	}
    
    	return true;
    }
    
    /**
     * Precondition: socketOutput must already be set by sendPost. The file is copied one byte at a
     * time until read returns -1, then byte 26 is written after it.
     */
    private void sendRequest( FileInputStream httpRequest ) throws IOException {
    	int dataByte;
    
    	while ( (dataByte = httpRequest.read()) != -1 )
    	socketOutput.write( dataByte );
    	
    	// terminate the request with an EOF (Ctrl-Z) byte
    	socketOutput.write( 26 );
    
    }
    
    /**
     * Accepts null and only prints a close failure, so callers can use it freely during cleanup.
     */
    protected void closeFile( InputStream is ) {
    	try {
    		if ( is != null )
    			is.close();
    	}
    	catch( IOException ioe ) {
    		ioe.printStackTrace();
    	}
    
    }
    
    /**
     * Each close has its own try, so a failure closing the socket still lets the output stream be
     * closed.
     */
    protected void closeSocket() {
    
    	try {
    		if ( socket != null ) {
    			socket.close();
    			socket = null;
    		}
    	}
    	catch( IOException ioe ) {
    		ioe.printStackTrace();
    	}
    	try {
    		if ( socketOutput != null )
    			socketOutput.close();
    	}
    	catch( IOException ioe ) {
    		ioe.printStackTrace();
    	}
    
    }

    /**
     * If the audio URL is empty, only the video part is sent; if the video URL is empty, only the
     * audio part is sent; otherwise both are sent. The servlet base is the URL up to and including
     * "8080", with '_' replaced by '.': "h_x:8080/a" gives "h.x:8080". Without "8080", indexOf
     * gives -1 and the base is the first three characters.
     */
    private void startTransmitter(String Audioservicename, String Audioeventname, String AudioObjectUrl, String Videoservicename, String Videoeventname, String VideoObjectUrl) 
    throws FileNotFoundException, IOException {

		System.out.println(new StringBuffer("\n Audio service: ").append(Audioservicename).append("\n").toString());		
		System.out.println(new StringBuffer("\n Audioeventname: ").append(Audioeventname).append("\n").toString());
		System.out.println(new StringBuffer("\n url audia: ").append(AudioObjectUrl).append("\n").toString());
		String parameters="";
		String servlet = "";

	// the servlet address is the object URL up to the port, with '_' standing for '.'
	if(AudioObjectUrl.compareTo("")==0) {
		// If both URLs are empty, this branch runs on an empty string, and substring(0,3) throws.
		servlet = VideoObjectUrl.substring(0,VideoObjectUrl.indexOf("8080")+4).replace('_','.');
		parameters = new StringBuffer(servlet)
		.append("//servlet/sydeno.vrserviceprocessor.galleryservice.GalleryServlet?")
		.append("Videoevent=")
		.append(Videoeventname).append("&")
		.append("Videoservice=")
		.append(Videoservicename).append("&")
		.append("Videourl=")
		.append(VideoObjectUrl).toString();
		
	}
	
	else if(VideoObjectUrl.compareTo("")==0) 
{
		servlet = AudioObjectUrl.substring(0,AudioObjectUrl.indexOf("8080")+4).replace('_','.');

		parameters = new StringBuffer(servlet)
		.append("//servlet/sydeno.vrserviceprocessor.galleryservice.GalleryServlet?")
		.append("Audioevent=")
		.append(Audioeventname).append("&")
		.append("Audioservice=")
		.append(Audioservicename).append("&")
		.append("Audiourl=")
		.append(AudioObjectUrl).toString();
	}
		else {
		// With both parts present, the servlet base comes from the audio URL only.
		servlet = AudioObjectUrl.substring(0,AudioObjectUrl.indexOf("8080")+4).replace('_','.');	
		parameters = new StringBuffer(servlet)
		.append("//servlet/sydeno.vrserviceprocessor.galleryservice.GalleryServlet?")
		.append("Audioevent=")
		.append(Audioeventname).append("&")
		.append("Audioservice=")
		.append(Audioservicename).append("&")
		.append("Audiourl=")
		.append(AudioObjectUrl).append("&")
		.append("Videoevent=")
		.append(Videoeventname).append("&")
		.append("Videoservice=")
		.append(Videoservicename).append("&")
		.append("Videourl=")
		.append(VideoObjectUrl).toString();
		
		}
		
		
		System.out.println(new StringBuffer("\nServlet: ").append(servlet).append("\n").toString());				
		

	InputStream servletAnswer = null;
	try {
		java.net.URL pURL;
		pURL = new URL(parameters);
		System.out.println(parameters);
		System.out.println(new StringBuffer("pURL = ").append(pURL).toString());
		// Turning caching off keeps every event from getting a cached answer. setDefaultUseCaches
		// also changes the default for URLConnections created later.
		URLConnection con = pURL.openConnection();
		con.setUseCaches(false);
		con.setDefaultUseCaches(false);
		System.out.println("1");
		System.out.println("2");
		// Opening the input stream is what sends the GET. The object stream only reads a stream
		// header and nothing is read from it afterward; the stream is closed either way.
		servletAnswer = con.getInputStream();
		ObjectInputStream fromServlet = new ObjectInputStream(servletAnswer);
		}catch(MalformedURLException ex) {
		ex.printStackTrace();
		}catch(IOException ex) {
		System.out.println("puko sam tu");
		ex.printStackTrace();
		}finally {
		// Runs on success or failure; servletAnswer is still null if getInputStream threw, which
		// closeFile accepts.
		closeFile(servletAnswer);
		}
   }

}
