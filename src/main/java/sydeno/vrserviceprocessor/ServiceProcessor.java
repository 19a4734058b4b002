package sydeno.vrserviceprocessor;

import hr.fer.tel.nims.dsa.server.serviceprofilehandler.ProfileParser;
import hr.fer.tel.nims.dsa.server.serviceprofilehandler.XmlElement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import matrix.sip.server.ServerSipController;

import sydeno.vrserviceprocessor.galleryservice.GalleryProcessor;

/**
 * Thread handling one SIP server connection: reads a request ended by byte 26, then passes gallery
 * services to the gallery processor.
 */
public class ServiceProcessor extends Thread {
	private Socket socket = null; // Socket used for communication with the SIP server
	private InputStream socketInput = null; // Socket input stream for
											// reading
	private OutputStream socketOutput = null; // Socket output stream for
												// writing
	private ServerSipController serverSipController = null; // Controls events
															// sent from the
															// SIP server
	private ServicesData serviceData = null; // Class that contains and
												// provides information about
												// supported multimedia
												// services

	private GalleryProcessor galleryProcessor;

	/**
	 * Class constructor.
	 * 
	 * @param socket socket for communication with the SIP server
	 * @param serviceData class that contains and provides information about
	 * supported multimedia services
	 * @param galleryProcessor processor for the gallery service
	 * @param serverSipController class that controls events sent from the SIP server
	 * 
	 * @throws IOException if an I/O error occures
	 */
	public ServiceProcessor(Socket socket, ServicesData serviceData,
									GalleryProcessor galleryProcessor, ServerSipController serverSipController )
			throws IOException {

		super("ServiceProcessorThread");
		this.socket = socket;
		this.serviceData = serviceData;
		this.galleryProcessor = galleryProcessor;
		this.serverSipController = serverSipController;

		System.out.print("\nNVR content server's socket opened to "
				+ this.socket.getInetAddress().getHostName());
		System.out.println(":" + this.socket.getPort());

		try {
			socketOutput = socket.getOutputStream();
			System.out.println("\tSocket output stream opened");
		} catch (IOException ioe) {
			System.out.println("Unable to open socket output stream!");
			this.socket.close();
		}

		try {
			socketInput = socket.getInputStream();
			System.out.println("\tSocket input stream opened");
		} catch (IOException ioe) {
			System.out.println("Unable to open socket input stream!");
			this.socket.close();
		}
		
        try
        {
            socket.setKeepAlive(true);
        }
        catch (SocketException se)
        {
            se.printStackTrace();
        }
	}

	public void run() {
		try {

			receiveClientRequest();

			System.out.println("ServiceProcessor zatvara sockete.");

		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			closeSocket();
		}
	}

	/***************************************************************************
	 * Receives, parses and processes client requests.
	 * 
	 * @exception IOException
	 *                if an I/O error occures
	 */
	private void receiveClientRequest() throws IOException {
		String clientRequest = new String("");
		
		// Reading incoming client request
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socketInput));

		int byteRead = 0;
		
		// Reading first client request
		while ((byteRead = bufferedReader.read()) != 26 && byteRead != -1) {
			clientRequest += (char) byteRead;
		}

		if (clientRequest.equals("")) {
			System.out.println("The client request is empty!");
		} else {
			System.out.println(clientRequest);
		}
		

		// Session id is everything after the last "Call-ID:"; a request without one is not served.
		int index = clientRequest.lastIndexOf("Call-ID:");
		if (index == -1) {
			System.out.println("The client request has no Call-ID!");
			return;
		}
		String sessionId = clientRequest.substring(index+8);
		
		ProfileParser profileParser = new ProfileParser();
		XmlElement xmlElement = new XmlElement("General_Info", "", null, null);
		
		System.out.println("finalni profil je "+serverSipController.getFinalProfile());
		
		// The service name is found by walking General_Info, then Service_Description, then name
		// in the final profile.
		String result = profileParser.getParameter(serverSipController.getFinalProfile(), xmlElement);
		
		xmlElement = new XmlElement("Service_Description", "", null, null);
		result = profileParser.getParameter(result, xmlElement);
		
		xmlElement = new XmlElement("name", "", null, null);
		result = profileParser.getParameterValue(result, xmlElement);
		
		if (result.contains("gallery")) {
			galleryProcessor.processService(socketOutput, serverSipController.getFinalProfile(), socket, sessionId);
		}
		
		// Reading second client request
		while ((byteRead = bufferedReader.read()) != 26 && byteRead != -1) {
			clientRequest += (char) byteRead;
		}
	}

	/**
	 * Closes the server and output sockets and streams used during client's request
	 * processing.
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
				System.out.println("\n Closing (client) socket at port: "
						+ socket.getPort());
				socket.close();
			}
			
			// Set to null after closing so later calls skip it.
			socket = null;
			
			System.out.println("\t Socket closed");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
	}
}
