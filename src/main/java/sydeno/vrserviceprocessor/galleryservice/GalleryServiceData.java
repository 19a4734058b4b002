/*
 * Holds the per-session gallery state that GalleryProcessor stores in ServicesData: the audio and
 * video transmitters, client IP, service version and media URLs. GalleryProcessor reads this state
 * back when it changes codecs or ends streams, and the class does no checking.
 */
package sydeno.vrserviceprocessor.galleryservice;

import sydeno.vrserviceprocessor.galleryservice.streamtransmitter.AudioVideoFormats;

/**
* Class used to store gallery service data
*/
public class GalleryServiceData
{	
	/**
	 * A null transmitter means no stream of that kind runs for the session. GalleryProcessor tests
	 * for this to choose between changing the codec and starting a new stream.
	 */
	AudioVideoFormats avTransmitAudio = null;
	AudioVideoFormats avTransmitVideo = null;
	private String sessionID = "";
	private String clientIP = "";
	private String serviceversion = "";
	private String AudioObjectUrl = "";
	private String VideoObjectUrl = "";
	
	
public void setAudioTransmit(AudioVideoFormats audio)
{
	avTransmitAudio = audio;
		
}
public void setClientIP(String clientIP)
{
	this.clientIP=clientIP;
}
public void setserviceVersion(String version)
{
	this.serviceversion=version;
}
public void setAudioObjectUrl(String url)
{
	AudioObjectUrl=url;
}
 
public void setVideoObjectUrl(String url)
{
	VideoObjectUrl=url;
}
public void setVideoTransmit(AudioVideoFormats video)
{
	avTransmitVideo = video;
}
public void setSessionID(String sessionID)
{
	this.sessionID = sessionID;
}

public AudioVideoFormats getavTransmitAudio(){return avTransmitAudio ;}
public AudioVideoFormats getavTransmitVideo(){return avTransmitVideo ;}
public String getsessionID(){return sessionID;}
public String getclientIP(){return clientIP;}
public String getserviceVersion(){return serviceversion;}
public String getAudioObjectUrl(){return AudioObjectUrl;}
public String getVideoObjectUrl(){return VideoObjectUrl;}

}
