package sydeno.vrserviceprocessor;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class HttpRequestParser {

	String httpRequest;

	/**
	 * Parses the http request sent from a client.
	 * 
	 * @param httpRequest input stream which holds the http request data
	 * 
	 * @exception IOException if I/O error occures
	 */
	public HttpRequestParser(FileInputStream httpRequest) throws IOException {
		String line = null;

		BufferedReader buf = new BufferedReader(new InputStreamReader(
			httpRequest));
		// httpRequest starts as null, so the stored text begins with "null".
		while ((line = buf.readLine()) != null) {
			this.httpRequest += line + "\n";
		}
	}
	
	/**
	 * Finds server's IP address used for processing the client request.
	 * 
	 * @return server's IP address used for processing the client's request.
	 * 
	 * @exception IOException if an I/O error occures
	 */
	public String getServerAddress() throws IOException {
		String line = null;
		String address = null;

		BufferedReader buf = new BufferedReader(new StringReader(httpRequest));
		while ((line = buf.readLine()) != null) {
			StringTokenizer tok = new StringTokenizer(line);
			while (tok.hasMoreElements()) {
				// Only the token right after "Host:" is taken; the first matching line wins.
				if (tok.nextToken().compareTo("Host:") == 0) {
					address = tok.hasMoreTokens() ? tok.nextToken() : null;
					break;
				}
			}

			if (address != null) {
				break;
			}
		}

		// The Host header value may carry a port number after the address,
		// so only the part before ':' is kept.
		if (address != null) {
			StringTokenizer tok = new StringTokenizer(address, ":");
			try {
				address = tok.nextToken();
			}
			catch (NoSuchElementException nsee) {
				address = null;
			}
		}

		try {
			buf.close();
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}

		return address;
	}
	
	/**
	 * Finds port on which the server, used for client's request processing, reads 
	 * the incoming messages.
	 * 
	 * @return port on which the server, used for client's request processing, reads 
	 * the incoming messages
	 * 
	 * @exception IOException if an I/O error occures
	 */
	public String getServerPort() throws IOException {
		String line = null;
		String port = null;

		BufferedReader buf = new BufferedReader(new StringReader(httpRequest));
		while ((line = buf.readLine()) != null) {
			StringTokenizer tok = new StringTokenizer(line);
			while (tok.hasMoreElements()) {
				if (tok.nextToken().compareTo("Host:") == 0) {
					port = tok.hasMoreTokens() ? tok.nextToken() : null;
					break;
				}
			}

			if (port != null) {
				break;
			}
		}

		if (port != null) {
			StringTokenizer tok = new StringTokenizer(port, ":");
			try {
				tok.nextToken();
				port = tok.nextToken();
			}
			catch (NoSuchElementException nsee) {
				port = null;
			}
		}

		try {
			buf.close();
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}

		return port;
	}
}
