package sydeno.vrserviceprocessor.galleryservice.streamreceiver;

import java.applet.Applet;
import java.awt.Color;
import java.net.Socket;

/**
   Applet to retrieve the IP address of the local host.

   @see java.applet.Applet
*/
public class IPAddressFetcher extends Applet{

	private static final long serialVersionUID = 1L;
	String   Text, Stat;
	Color    BgColor, FgColor;
	boolean  Lookup;
	String   Url, Action, Target, Ip, IpL;
	String   Status0, Call, Status;

	/**
	   retrieve the IP address

	   @param Lookup flag to retrieve hostname or ip address.

	   @return IP adress of the local host.
	*/
	public String  MyIP(boolean Lookup){
		String  temp = "unknown";

        // Connecting back to the page's own host is what makes the local address below the one on
        // the route to that host.
        String host = this.getDocumentBase().getHost();

        int port = 80;

        // A URL with no explicit port reports -1, so 80 stays as the HTTP default.
        if (this.getDocumentBase().getPort() != -1)
            port = this.getDocumentBase().getPort();

		try{
			Socket sock = new Socket( host, port);
			temp = sock.getLocalAddress().getHostAddress();
			sock.close();

			// An all-ones address is reported as "unknown" rather than returned.
			if ( temp.equals("255.255.255.255") )
                temp = "unknown";
		}
		catch (SecurityException sec){
			temp = "FORBIDDEN";
		}
		catch( Exception caught){
			temp = "ERROR";
		}


		// A second connection is opened for the name lookup; if it fails, temp keeps the address
		// or error text from the first attempt and only Stat records the failure.
		if ( Lookup ){
			try{
				Socket sock = new Socket( host, port);
				temp = sock.getLocalAddress().getHostName();
				sock.close();
			}
			catch (Exception e){
				Stat = "Cannot Lookup this IP";
			}
	    }


		return ( temp );
	}

	/**
        lookup the IP address and store it in Ip field.
	*/
	public  void  init(){
		// Runs once when the applet starts, so ip() returns null until init has finished.
		Ip  =  MyIP( false );
	}

	/**
	   retrieve the locally stored IP address.

	   @return IP adress of the local host.
	*/
	public String ip(){
	    return Ip;
	}
}
