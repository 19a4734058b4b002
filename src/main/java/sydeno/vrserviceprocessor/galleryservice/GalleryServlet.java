package sydeno.vrserviceprocessor.galleryservice;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sydeno.vrserviceprocessor.EventManager;

public class GalleryServlet extends HttpServlet {
	  private static final String CONTENT_TYPE = "text/html";

	  public void init() throws ServletException {
	   
	  }

	  public void doGet(HttpServletRequest request, HttpServletResponse response)
	        throws ServletException, IOException {
		  
		// Creates a session if none exists. The returned session is not used.
		request.getSession(true);

	    response.setContentType(CONTENT_TYPE);
	    
	    ObjectOutputStream oos = null;
	    
	    // First check if the script is the audioevent
	    String Audioevent = request.getParameter("Audioevent");
	    System.out.println("Audio Event:  " + Audioevent);
	    
	    // If the script is asking to start an event,get service name
	    String Audioservicename = request.getParameter("Audioservice");
	    System.out.println("Audio Service name: " + Audioservicename);
	    
	    //get RTP url, the url of the object
	    String AudioObjectUrl = request.getParameter("Audiourl");
	    System.out.println("Audio Object url: " + AudioObjectUrl);
	    
	    // First check if the script is the videoevent
	    String Videoevent = request.getParameter("Videoevent");
	    System.out.println("Video Event:  " + Videoevent);
	    
	    // If the script is asking to start an event,get service name
	    String Videoservicename = request.getParameter("Videoservice");
	    System.out.println("Video Service name: " + Videoservicename);
	    
	    //get RTP url, the url of the object
	    String VideoObjectUrl = request.getParameter("Videourl");
	    System.out.println("Video Object url: " + VideoObjectUrl);
      
	    // Events are addressed to the caller's remote address as the servlet container sees it.
	    String clientIP = request.getRemoteAddr();
	    
	    // the host of the UserInteractionListener that EventManager sends to: this host unless set
	    String serverIP = System.getProperty("vrserviceprocessor.host", InetAddress.getLocalHost().getHostAddress());
	    
	    System.out.println("server ip je "+serverIP);
	    System.out.println(" client ip je "+clientIP);
	    
	    // The EventManager constructor is chosen by which of the two events are present. With
	    // neither, no event is sent but the empty object stream is still returned.
	    if(Audioevent!=null&&Videoevent!=null)
		{
	    	try{
	    		  new EventManager(serverIP,clientIP,Audioevent,Audioservicename,AudioObjectUrl,Videoevent, Videoservicename, VideoObjectUrl);
		    		
	    	       }catch (Exception e) {throw new ServletException(e);}
		}
		else  if(Audioevent!=null&&Videoevent==null)
		{
			try{
	    		  new EventManager(serverIP,clientIP,Audioevent,Audioservicename,AudioObjectUrl);
		    	  System.out.println("pozvao dobar EM");
	    	       }catch (Exception e) {throw new ServletException(e);}
    	
		}
		else  if(Videoevent!=null&&Audioevent==null)
		{
			try{
	    		  new EventManager(serverIP,clientIP,Videoevent,Videoservicename,VideoObjectUrl,null);
		    	  
	    	       }catch (Exception e) {throw new ServletException(e);}
		}
	    // VrmlEvents reads the answer as an object stream: send its header
	    oos = new ObjectOutputStream(response.getOutputStream());
	    oos.close();
	    
	  }

	  /**
	   * POST and PUT are handled exactly like GET, reading the same request parameters.
	   */
	  public void doPost(HttpServletRequest request,
	                    HttpServletResponse response)
	             throws ServletException, IOException {
	    doGet(request,response);
	  }
	  
	  public void doPut(HttpServletRequest request,
        HttpServletResponse response)
      throws ServletException, IOException {
		     doGet(request,response);
		  }

	  public void destroy() {
	  }
	}
