/*
 * Listens to SIP signaling events and turns them into service processing. start builds a
 * SignalingManager from "configuration.properties" with this controller as listener and starts it.
 * An established session stores its profile and starts a ServiceRequestListener for the remote
 * client. An updated session stores the new profile and passes it to galleryProcessor, so
 * setGalleryProcessor must be called before any update arrives. Failure, release and termination
 * events are ignored.
 */
package matrix.sip.server;

import hr.fer.tel.nims.dsa.server.SignalingEventListener;
import hr.fer.tel.nims.dsa.server.SignalingManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;

import matrix.server.MatrixD;

import sydeno.vrserviceprocessor.ServiceRequestListener;
import sydeno.vrserviceprocessor.galleryservice.GalleryProcessor;

public class ServerSipController implements SignalingEventListener{
	
	SignalingManager signalingManager;
	
	/**
	 * Holds the profile from the latest established or updated session.
	 */
	private String finalProfile;
	
	private MatrixD deamon=null;
	
	ServiceRequestListener serviceRequestListener;
	
	GalleryProcessor galleryProcessor=null;

	
	OutputStream socketOutput;
	Socket socket;
	
	public ServerSipController(MatrixD deamon){
		this.deamon=deamon;
		
	}
	
	public void start(){
		signalingManager = new SignalingManager("configuration.properties", this);
		signalingManager.startSignalingManager();
	}
		
	public String getFinalProfile() {
		return finalProfile;
	}

	public SignalingManager getSignalingManager() {
		return signalingManager;
	}

	public void setFinalProfile(String finalProfile) {
		
		System.out.println("Setam finalni profil "+finalProfile);
		this.finalProfile = finalProfile;
		
	}

	public void setGalleryProcessor(GalleryProcessor galleryProcessor) {
		this.galleryProcessor = galleryProcessor;
	}

	public void handleSessionEstablishedEvent(String finalServiceProfile,final String remoteClient) {
		setFinalProfile(finalServiceProfile);
		
		serviceRequestListener=new ServiceRequestListener(remoteClient,this);
		serviceRequestListener.start();
		
	}

	public void handleSessionEstablishmentFailedEvent(String profile, String remoteClient) {
		
		
	}

	public void handleNetworkResourcesReleasedEvent(String remoteClient) {
		
		
	}

	
	public void handleSessionUpdatedEvent(String updatedProfile, String clientIp) {
		
		try {
			
			System.out.println("\n Updejtan event"+updatedProfile);
			
			setFinalProfile(updatedProfile);

			// Only the profile and client address are passed; the other arguments are null.
			galleryProcessor.processService(null,finalProfile,null,clientIp);
			
		} catch (MalformedURLException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
			
		}	
		
	}

	public void handleSessionUpdateFailedEvent(String profile,
			String remoteClient) {
		
		
	}

	public void handleSessionTerminatedEvent(String remoteClient) {
		
		
	}
	

}
