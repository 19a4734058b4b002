/*
 * Turns an audio and/or video event with its service name into a list of streams, each with a
 * level string and an object URL, and sends them to a server. Each constructor fills the lists
 * from exact string matches and then calls adaptLOI once, printing any failure. adaptLOI opens a
 * socket to serverIP on UserInteractionListener's port and rewrites underscores in the URLs back
 * to dots. It then copies sdpcontent.txt, inserting ObjectName, LOI and Url attribute lines for
 * each matching stream after its m=audio or m=video section. Finally it adds the client ID, writes
 * the text and byte 26, and closes the socket.
 */
package sydeno.vrserviceprocessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.Vector;

public class EventManager {

	public String Audioevent = "";
	public String Audioservice = ""; // Gallery, matrix,...
	public String clientIP = "";
	public String serverIP = "";
	public String AudioobjectUrl = "";
	public String Videoevent = "";
	public String Videoservice = ""; // Gallery, matrix,...
	public String VideoobjectUrl = "";
	/**
	 * Parallel lists: entries at the same index describe one stream, and adaptLOI reads all three
	 * lists at that index.
	 */
	Vector objects = new Vector();
	Vector LOIs = new Vector();
	Vector ObjectUrls = new Vector();

	private Socket socket = null; // Socket for connection with NVR server
	private OutputStream socketOutput = null; // Socket output stream for
												// writing

	public EventManager(String serverIP, String clientIP, String Audioevent,
			String Audioservice, String AudioObjectUrl, String Videoevent,
			String Videoservice, String VideoObjectUrl) {

		this.Audioevent = Audioevent;
		this.Audioservice = Audioservice;
		this.AudioobjectUrl = AudioObjectUrl;
		this.Videoevent = Videoevent;
		this.Videoservice = Videoservice;
		this.VideoobjectUrl = VideoObjectUrl;
		this.serverIP = serverIP;
		this.clientIP = clientIP;
		System.out.println("Audio Event: " + Audioevent + " Audio Service name: " + Audioservice); 
		System.out.println("Video Event: " + Videoevent + " Video Service name: " + Videoservice); 
		System.out.println("CLient IP: " + clientIP);

		// Example: startaudio, matrix1 and startvideo give two HIGH entries; endaudio, gallery1
		// and endvideo give two LOW entries. Any other combination leaves the lists empty, and
		// adaptLOI then sends the content file unchanged plus the client ID.
		if ((Audioevent.equals("startaudio"))
				&& Audioservice.equals("matrix1")
				&& (Videoevent.equals("startvideo"))) {
			objects.addElement(new String("Audio_Stream"));
			LOIs.addElement(new String("HIGH"));
			ObjectUrls.addElement(new String(AudioobjectUrl));

			objects.addElement(new String("Video_Stream"));
			LOIs.addElement(new String("HIGH"));
			ObjectUrls.addElement(new String(VideoobjectUrl));
		}

		// The name "audio" matches neither media label that adaptLOI looks for, so this entry adds
		// nothing to the sent text.
		if ((Audioevent.equals("audioAOI2")) && (Audioservice.equals("matrix1"))) {
			objects.addElement(new String("audio"));
			LOIs.addElement(new String("MEDIUM"));
		}

		if ((Audioevent.equals("endaudio")) && (Audioservice.equals("gallery1"))
				&& (Videoevent.equals("endvideo"))) {
			objects.addElement(new String("Audio_Stream"));
			LOIs.addElement(new String("LOW"));
			ObjectUrls.addElement(new String(AudioobjectUrl));

			objects.addElement(new String("Video_Stream"));
			LOIs.addElement(new String("LOW"));
			ObjectUrls.addElement(new String(VideoobjectUrl));
		}
		// An exception from sending is printed, and construction still succeeds.
		try {
			adaptLOI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public EventManager(String serverIP, String clientIP, String Audioevent,
			String Audioservice, String AudioObjectUrl) {

		this.Audioevent = Audioevent;
		this.Audioservice = Audioservice;
		this.AudioobjectUrl = AudioObjectUrl;
		this.serverIP = serverIP;
		this.clientIP = clientIP;
		System.out.println("Audio: " + Audioevent + " Audio Service name: "
				+ Audioservice);

		// endaudio counts only with gallery1 or gallery2, giving LOW; startaudio gives HIGH
		// whatever the service.
		if ((Audioevent.compareTo("endaudio") == 0)
				&& ((Audioservice.compareTo("gallery1") == 0) || (Audioservice
						.compareTo("gallery2") == 0))) {
			objects.addElement(new String("Audio_Stream"));
			LOIs.addElement(new String("LOW"));
			ObjectUrls.addElement(new String(AudioobjectUrl));
		}

		if ((Audioevent.compareTo("startaudio") == 0)) {
			objects.addElement(new String("Audio_Stream"));
			LOIs.addElement(new String("HIGH"));
			ObjectUrls.addElement(new String(AudioobjectUrl));
		}

		try {
			adaptLOI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The sixth argument is never read; without it this constructor would have the same signature
	 * as the five-string audio one.
	 */
	public EventManager(String serverIP, String clientIP, String Videoevent,
			String Videoservice, String VideoObjectUrl, String unused) {

		this.Videoevent = Videoevent;
		this.Videoservice = Videoservice;
		this.VideoobjectUrl = VideoObjectUrl;
		this.serverIP = serverIP;
		this.clientIP = clientIP;
		System.out.println("Video Event: " + Videoevent + " Video Service name: " + Videoservice); 
		
		// endvideo counts only with gallery1 or gallery4, giving LOW; startvideo gives HIGH
		// whatever the service.
		if ((Videoevent.compareTo("endvideo") == 0)
				&& ((Videoservice.compareTo("gallery1") == 0) || (Videoservice
						.compareTo("gallery4") == 0))) {
			objects.addElement(new String("Video_Stream"));
			LOIs.addElement(new String("LOW"));
			ObjectUrls.addElement(new String(VideoobjectUrl));
		}
		
		if ((Videoevent.equals("startvideo"))) {
			objects.addElement(new String("Video_Stream"));
			LOIs.addElement(new String("HIGH"));
			ObjectUrls.addElement(new String(VideoobjectUrl));
		}

		try {
			adaptLOI();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void adaptLOI() throws IOException {


		System.out.println("Dosao sam 1");
		
		File config = new File("IPAddressConfiguration.txt");
		Properties Addresses = new Properties();
		try {
			Addresses.load(new FileInputStream(config));

		} catch (IOException ioe) {
		}

		// The port comes from a static field of UserInteractionListener.
		int serverPort = UserInteractionListener.userInteractionListeningPort;

		System.out.println("Dosao sam 2");

		try {
			// A socket already open is reused only if its host name equals the serverIP string
			// exactly and its port matches. A numeric serverIP that resolves to a name therefore
			// forces a reopen.
			if (socket != null) {
				System.out.println("socket already opened");
				if (!(socket.getInetAddress().getHostName().compareTo(serverIP) == 0)
						|| !(socket.getPort() == serverPort)) {
					closeSocket();
					// Opening a socket to the server
					socket = new Socket(InetAddress.getByName(serverIP),
							serverPort);
				}
			} else {
				System.out.println("socket not yet opened");
				// Opening the socket
				socket = new Socket(InetAddress.getByName(serverIP), serverPort);
				socket.setKeepAlive(true);
			}
			System.out.println("Dosao sam 3");

			// Underscores in object URLs stand for dots: turn them back
			for (int i = 0; i < ObjectUrls.size(); i++) {
				String url = new String((String) ObjectUrls.elementAt(i));

				if (url.indexOf("_", 0) != -1) {
					// The address is the part before ":8080"; without it there is no address to
					// rewrite.
					int index = url.indexOf(":8080", 0);
					// Without :8080 the address is empty and count stays 0, so only the extension
					// step below applies; e.g. clip_mp4 becomes clip.mp4.
					String address = url.substring(0, index == -1 ? 0 : index);
					int count = 0;
					int j;
					for (j = 0; j < address.length(); j++) {
						if (address.charAt(j) == '_')
							count++;
					}

					if (count >= 3) {
						int firstIndex = url.indexOf("_", 0);
						int secondIndex = url.indexOf("_", firstIndex + 1);
						int thirdIndex = url.indexOf("_", secondIndex + 1);
						String first, second, third, fourth;
						first = url.substring(0, firstIndex);
						first = first + ".";
						second = url.substring(firstIndex + 1, secondIndex);
						second = second + ".";
						third = url.substring(secondIndex + 1, thirdIndex);
						third = third + ".";
						fourth = url.substring(thirdIndex + 1);
						url = first + second + third + fourth;
					} else if (count != 0) {
						// One or two underscores in the address: all of them become dots, e.g.
						// host_a:8080/x_wav becomes host.a:8080/x_wav before the extension step.
						// Since count is positive, :8080 was found and index is not -1.
						url = address.replace('_', '.') + url.substring(index);
					}
					// The last underscore left, if any, is taken as the extension separator.
					int lastIndex = url.lastIndexOf("_");
					if (lastIndex != -1) {
						String extension = url.substring(lastIndex + 1);
						url = url.substring(0, lastIndex);
						url = url + "." + extension;
					}

					// The rewritten URL replaces the entry, so a later call on the same instance
					// sees the dotted form.
					ObjectUrls.setElementAt(url, i);
				}
			}

			StringReader output = null;

			// Opening a stream containing NVR content server's response to the
			// client's request
			System.out.println("Dosao sam 4");

			try {
				StringBuffer contentString = new StringBuffer();
				// Resolved against the process's working directory.
				String contentFile = "sdpcontent.txt";
				
				System.out.println("Dosao sam 5");

				File file = new File(contentFile);
				FileReader fileReader = new FileReader(file);
				BufferedReader bufferedReader = new BufferedReader(fileReader);
				String line = bufferedReader.readLine();
				String media = null;
				while (line != null) {
					// An m= line closes the previous section. Attribute lines for the stream named
					// by the previous m= line are appended before the new m= line is copied. Every
					// list entry with that name is written, so two Audio_Stream entries give two
					// blocks.
					if (line.contains("m=audio") || line.contains("m=video")) {
						if (media != null) {
							for (int i = 0; i < objects.size(); i++) {
								if (((String) objects.elementAt(i))
										.equals(media))
								{
									contentString
											.append(("a=ObjectName:" + (String) objects
													.elementAt(i) + "\n"));
									contentString.append((("a=LOI:" + (String) LOIs
											.elementAt(i) + "\n")));
									contentString.append((("a=Url:" + (String) ObjectUrls
											.elementAt(i)) + "\n"));
								}
							}
						}
						// m=audio is tested first, so a line containing both markers is treated as
						// audio.
						if (line.contains("m=audio")) {
							media = "Audio_Stream";
						} else if (line.contains("m=video")) {
							media = "Video_Stream";
						}
					}
					contentString.append((line + "\n"));
					line = bufferedReader.readLine();
				}
				bufferedReader.close();
				// append the data for the last stream specified in the content
				// file
				if (media != null) {
					for (int i = 0; i < objects.size(); i++) {
						if (((String) objects.elementAt(i)).equals(media))
						{
							contentString
									.append(("a=ObjectName:" + (String) objects
											.elementAt(i) + "\n"));
							contentString.append((("a=LOI:" + (String) LOIs
									.elementAt(i) + "\n")));
							contentString.append((("a=Url:" + (String) ObjectUrls
									.elementAt(i)) + "\n"));
						}
					}
				}
				// No newline follows this line; the byte 26 sent after the text marks the end.
				contentString.append(("Clinet-ID:" + clientIP));

				System.out.println("glupost");
				System.out.println(contentString.toString());
				output = new StringReader(contentString.toString());
			} catch (FileNotFoundException fnfe) {
				System.out
						.println("Could not get SDP parameters for re-INVITE request!");
				fnfe.printStackTrace();
			} catch (IOException ioe) {
				System.out
						.println("Could not get SDP parameters for re-INVITE request!");
				ioe.printStackTrace();
			}
			int dataByte;
			// Transferring content server's response to output stream
			// available in the current service processor thread
			String tester = null;
			// If the content file could not be read, there is nothing to send.
			if (output == null) {
				closeSocket();
				return;
			}
			// Each char goes out through write(int), which keeps only its low eight bits, so
			// characters above 255 are not sent intact.
			while ((dataByte = output.read()) != -1) {
				tester = tester + (char) dataByte;
				socket.getOutputStream().write(dataByte);
			}
			System.out.println(tester);

			System.out.println("\n tu sam2");
			// Byte 26 ends the message; the reading loops in ServiceProcessor stop at the same
			// value.
			socket.getOutputStream().write(26);
			closeSocket();

		} catch (UnknownHostException uhe) {
			uhe.printStackTrace();
			System.out
					.println("The server's IP address could not be determined!"
							+ "Name Resolution Error");
		} catch (IOException ioe) {
			ioe.printStackTrace();
			System.out
					.println("An I/O error has occured on the socket!"
							+ "\nIs the server alive?"
							+ ", Socket Creation Error");
			// Closing here drops a connection that failed mid-send, so a later call opens a fresh
			// one.
			closeSocket();
		} catch (SecurityException se) {
			se.printStackTrace();
			System.out
					.println("Insufficient clearance for opening the socket!"
							+ " Security Exception");
		}
	}

	/**
	 * Closes the server and output sockets and streams used during client's
	 * request processing.
	 */
	protected void closeSocket() {
		try {
			if (socket != null) {
				socket.close();
				// Clearing the field makes the next adaptLOI take the "not yet opened" path and
				// create a new socket.
				socket = null;
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		try {
			if (socketOutput != null) {
				socketOutput.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public static void main(String args[]) {

	}
}
