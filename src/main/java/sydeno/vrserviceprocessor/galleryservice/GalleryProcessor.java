/*
 * Handles one service profile per processService call: it reads the client IP and version, then
 * walks each Network_Requirements child. A "model" entry stops any running streams, sends a raw
 * HTTP GET to the host and port in its url and relays the reply to the client socket. "video" and
 * "audio" entries either change the codec of the session's running AudioVideoFormats or create,
 * store and start a new one along with a sleep thread that holds this processor. Streams whose
 * media type is missing from the profile are stopped at the end. State lives in fields across
 * calls: model stays set, version marks the latest profile, and the stopped and wait flags
 * coordinate endAudioTransmission and endVideoTransmission.
 */
package sydeno.vrserviceprocessor.galleryservice;

import hr.fer.tel.nims.dsa.server.profilehandling.ProfileManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.media.Format;
import javax.media.MediaLocator;

import sydeno.vrserviceprocessor.EventManager;
import sydeno.vrserviceprocessor.ServicesData;
import sydeno.vrserviceprocessor.galleryservice.streamtransmitter.AudioSleepThread;
import sydeno.vrserviceprocessor.galleryservice.streamtransmitter.AudioVideoFormats;
import sydeno.vrserviceprocessor.galleryservice.streamtransmitter.VideoSleepThread;

import org.jdom.Element;
import org.jdom.input.DOMBuilder;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Connects to the gallery model server, forwards the html page to the
 * client and starts the RTP audio and video transmissions to the client.
 */
public class GalleryProcessor {

	private String AudioFormat = "";

	private ServicesData serviceData = null;

	/**
	 * Set when the current profile requests audio or video. Both are reset at the start of each
	 * processService call, and a false value at its end stops that stream for the session.
	 */
	boolean audio = false;
	boolean video = false;
	/**
	 * Unlike audio and video, this is never reset here, so once a model page has been relayed,
	 * later model entries handled by this instance are ignored.
	 */
	boolean model = false;
	Socket webServerSocket = null;
	PrintWriter printer;

	// information related to the service that VR has requested
	String serviceUrl = null;
	String serviceName = null;
	String serverName = null;
	int serverPort;

	StringTokenizer tok;
	BufferedReader buf;
	Socket socket = null;

	/**
	 * Version of the most recent profile processed. The end methods act only when the version they
	 * receive still equals it.
	 */
	private String version = "";

	/**
	 * Set when a model request stops a running stream. The next end call for that media then skips
	 * its stop and its event, and clears the flag.
	 */
	boolean audiostopped = false;
	boolean videostopped = false;
	/**
	 * Raised while an end method is working (audio for about 11 seconds, video for 10), so the
	 * other end method can decide whether one combined end event is sent.
	 */
	boolean audiowait = false;
	boolean videowait = false;
	String sessionID = "";

	/**
	 * The shared ServicesData holds the per-session GalleryServiceData and the gallery home port.
	 */
	public GalleryProcessor(ServicesData serviceData) {
		this.serviceData = serviceData;
	}

	public void processService(OutputStream socketOutput, String finalProfile,
			Socket socket, String sessionId) throws MalformedURLException,
			IOException {

		ProfileManager profileManager = new ProfileManager();

		Document serviceProfile = null;

		System.out.println("final profile" + finalProfile);

		// A parse failure is only printed, and processing continues with a null document.
		try {
			serviceProfile = profileManager
					.getDocumentFromString(finalProfile);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		// flag initialisation to false
		audio = false;
		video = false;

		this.socket = socket;
		DOMBuilder jdom = new DOMBuilder();
		org.jdom.Document jDoc = jdom.build(serviceProfile);
		Element jroot = jDoc.getRootElement();

		// The profile must contain General_Info with ReceivingClientIP and
		// Service_Identification/version, or this getChild chain throws NullPointerException.
		String clientIP = jroot.getChild("General_Info").getChild(
				"ReceivingClientIP").getText();

		version = jroot.getChild("General_Info").getChild("Service_Identification").getChild("version").getText();

		System.out.println("Klijent IP je: " + clientIP);
		System.out.println("Verzija je" + version);
		sessionID = sessionId;

		// dohvatimo GalleryServiceData objekt
		GalleryServiceData galleryData = serviceData
				.getGalleryServiceData(sessionID);

		// Without Network_Requirements no media is requested, so audio and video stay false and
		// the final checks stop any streams still running for this session.
		if (jroot.getChild("Network_Requirements") != null) {
			System.out.println("Usli smo u network requ");
			Iterator ObjectElements = jroot.getChild("Network_Requirements")
					.getChildren().iterator();
			while (ObjectElements.hasNext()) {

				Element objectElem = (Element) ObjectElements.next();

				// Every child must have a media element.
				if (objectElem.getChild("media").getText().compareTo("model") == 0
						&& model == false) {
					// The entry is created and registered before the streams are stopped, so the
					// session has data even when nothing was running.
					if (galleryData == null) {
						// ako podatci nisu bili spremljeni u GalleryData za
						// taj sessionId, napravi novi
						galleryData = new GalleryServiceData();
						// postavi id sessiona
						galleryData.setSessionID(sessionID);
						serviceData.putGalleryServiceData(galleryData);
					}

					if (galleryData != null) {
						System.out.println("Vusli da galeridata nije null");
						if (galleryData != null
								&& galleryData.getavTransmitAudio() != null) {
							// Streams are stopped before the page is fetched. The stopped flags
							// tell the pending end methods not to stop them again or send end
							// events.
							galleryData.getavTransmitAudio().stop();
							System.out
									.println("...audio transmission ended.");
							galleryData.setAudioTransmit(null);
							audiostopped = true;
						}

						if (galleryData != null
								&& galleryData.getavTransmitVideo() != null) {

							galleryData.getavTransmitVideo().stop();
							System.out
									.println("...video transmission ended.");
							galleryData.setVideoTransmit(null);
							videostopped = true;
						}

						serviceData.putGalleryServiceData(galleryData);

					}

					System.out.println("Sending model page!");

					String serviceUrl = objectElem.getChild("url").getText();
					System.out.println("Service url je " + serviceUrl);

					tok = new StringTokenizer(serviceUrl, "/");

					try {
						serverName = tok.nextToken();

						if (serverName.compareTo("http:") == 0) {
							serverName = null;
							serverName = tok.nextToken();
							serviceName = tok.nextToken("");
						} else {
							serviceName = tok.nextToken("");
						}
					} catch (NoSuchElementException nsee) {

						// A URL with no path runs out of tokens early. serviceName then falls back
						// to / if it is still null, and the call returns only when serverName is
						// still null.
						if (serviceName == null)
							serviceName = "/";

						if (serverName == null) {

							nsee.printStackTrace();

							return;
						}
					}

					// More than one colon means an IPv6 literal. For [::1]:9000 the port is read
					// from two characters past ] (9000) and the host becomes [::1]. For [::1]
					// alone the substring starts past the end, so 8080 is used. Without brackets,
					// the whole string stays as the host with port 8080.
					if (serverName.indexOf(':') != serverName.lastIndexOf(':')) {
						if (serverName.indexOf('[') != -1
								&& serverName.indexOf(']') != -1) {
							try {
								serverPort = Integer
										.parseInt(serverName.substring(serverName
												.indexOf(']') + 2, serverName
												.length()));
							} catch (IndexOutOfBoundsException ioobe) {
								System.out
										.println("Web server port not specified. Assuming "
												+ "8080!");
								serverPort = 8080;
							} catch (NumberFormatException nfe) {
								System.err.println("Ivalid service URL!");
								nfe.printStackTrace();
								return;
							}
							try {
								serverName = serverName.substring(serverName
										.indexOf('['), serverName.indexOf(']') + 1);
							} catch (IndexOutOfBoundsException ioobe) {
								System.err.println("Ivalid service URL!");
								ioobe.printStackTrace();
								return;
							}
						} else {
							System.out
									.println("Web server port not specified. Assuming 8080!");
							serverPort = 8080;
						}
					} else {
						// With one colon or none: host:9000 gives port 9000, a bare host throws on
						// the second nextToken and gets 8080, and a non-numeric port ends the
						// call.
						try {
							tok = new StringTokenizer(serverName, ":");
							serverName = tok.nextToken();
							serverPort = Integer.parseInt(tok.nextToken());
						} catch (NoSuchElementException nsee) {

							serverPort = 8080;
						} catch (NumberFormatException nfe) {
							System.err.println("Ivalid service URL!");
							nfe.printStackTrace();
							return;
						}
					}

					// A lookup or connection failure returns before anything is written to the
					// client.
					try {

						System.out.println("Web server: " + serverName);
						System.out.println("Web server port: " + serverPort);

						System.out.println("Web service name: " + serviceName);
						System.out.println("Web socketOutput port: "
								+ socketOutput);

						// connect to gallery server
						webServerSocket = new Socket(serverName, serverPort);

						// printer koji pise na socket prema web serveru
						printer = new PrintWriter(webServerSocket
								.getOutputStream());
						// stavlja u printer zahtjev za dohvat servisa
						printer.println("GET " + serviceName + " HTTP/1.1");
						printer.println("Host: " + serverName + ":8080");
						printer.println();
						printer.flush();

						System.out.println("Poruka poslana");
					} catch (UnknownHostException uhe) {

						uhe.printStackTrace();
						return;
					} catch (IOException ioe) {

						ioe.printStackTrace();
						return;
					}

					// Sada vraćamo klijentu odgovor od gallery servera, odnosno
					// posljemo mu objekt koji se dobio kao rezultat traženja
					// objekta s servera.
					// Time klijent dobije trazeni objekt i moze ga prikazati

					printer = new PrintWriter(socketOutput);

					// Every response line, headers included, is copied to the client until the
					// stream ends or a line contains </html>. readLine drops the original line
					// endings, and println writes the platform separator.
					buf = new BufferedReader(new InputStreamReader(
							webServerSocket.getInputStream()));

					String line = null;

					while ((line = buf.readLine()) != null) {

						System.out.println(line);
						printer.println(line);

						if (line.contains("</html>")) {

							break;
						}
					}
					webServerSocket.close();

					printer.flush();
					// Shutting down only the output side marks the end of the page for the client
					// without closing the socket.
					socket.shutdownOutput();
					model = true; // prvi put je postavljeno da je model u tijeku
									// i da se ne može ponovno pokrenuti
				}

				// This is read for every element, model included, so each element needs
				// Downlink/Destination_Port or a NullPointerException ends the call.
				String port = objectElem.getChild("Downlink").getChild(
						"Destination_Port").getText();

				if (objectElem.getChild("media").getText().compareTo("video") == 0) {

					System.out.println("Usao sam u video");
					video = true; // postavila se prva vrijednost - video u
									// tijeku
					String url = objectElem.getChild("url").getText();

					System.out.println(url);
					URL mediaUrl = new URL(url);

					String format = objectElem.getChild("Downlink").getChild(
							"Format").getText();

					// The raw Downlink/Format text is also compared below with the name of the
					// running codec.
					Format form = new Format(format);

					// An existing video stream is kept, and its codec changes only when the
					// requested name differs. An equal name leaves the stream untouched.
					if (galleryData != null
							&& galleryData.getavTransmitVideo() != null) {
						if (galleryData != null
								&& galleryData.getavTransmitVideo() != null) {
							AudioVideoFormats avTransmitvideo = galleryData
									.getavTransmitVideo();
							// s trenutnim video tokom radimo
							// restart tako da
							// mijenjamo samo codec
							if (format.compareTo(avTransmitvideo
									.returnchosenVideocodec().getName()) != 0) { // poredi
																					// ime
																					// videoformata
																					// (kodeka)
																					// s
																					// novim
								avTransmitvideo.setChosenVideocodec(format);
								avTransmitvideo.changeVideoCodec(format);
							}
						}
					} else {
						// stavlja video objekte u gallery data object
						if (galleryData == null) {
							// A new GalleryServiceData is registered with serviceData only inside
							// the try below, after its transmitter is attached.
							galleryData = new GalleryServiceData();
						}
						galleryData.setVideoObjectUrl(url);
						galleryData.setClientIP(clientIP);
						galleryData.setserviceVersion(version);

						try {
							AudioVideoFormats avTransmitvideo = new AudioVideoFormats(
									new MediaLocator(mediaUrl), clientIP, port,
									form, 0);

							// A non-numeric Destination_Port throws here. The exception is caught
							// below and clears video before any transmitter is stored.
							serviceData.setGalleryServiceHomePort(Integer.parseInt(port));

							avTransmitvideo.sethomeport(serviceData
									.getGalleryServiceHomePort());

							avTransmitvideo.sethomeport(serviceData
									.getGalleryServiceHomePort());

							avTransmitvideo.setChosenVideocodec(format);

							galleryData.setVideoTransmit(avTransmitvideo);

							galleryData.setSessionID(sessionID);

							// The transmitter is stored before start, so if start reports an error
							// the final check in this method finds it and stops it.
							serviceData.putGalleryServiceData(galleryData);

							// A non-null result is treated as an error message.
							String result = avTransmitvideo.start();

							// The thread receives this processor, the session data and the version
							// of this profile.
							VideoSleepThread videosleep = new VideoSleepThread(avTransmitvideo,
					                this,galleryData,version);
			                videosleep.start();
							videowait=false;

							if (result != null) {
								System.err.println("Error 1: " + result);
								video = false;
							}

						} catch (Exception e) {
							e.printStackTrace();
							video = false;
						}
					}
				}

				if (objectElem.getChild("media").getText().compareTo("audio") == 0) {

					System.out.println("Usao sam u audio");

					audio = true; // pocetna postavka kada je uslužena prva audio
									// aplikacija
					String url = objectElem.getChild("url").getText();

					System.out.println(url);
					URL mediaUrl = new URL(url);

					String format = objectElem.getChild("Downlink").getChild(
							"Format").getText();

					Format form = new Format(format);

					// Audio follows the same reuse rule as video: a running audio stream only
					// changes codec when the requested name differs.
					if (galleryData != null
							&& galleryData.getavTransmitAudio() != null) {
						if (galleryData != null
								&& galleryData.getavTransmitAudio() != null) {
							AudioVideoFormats avTransmitaudio = galleryData
									.getavTransmitAudio();
							// s trenutnim AUDIO tokom radimo
							// restart tako da
							// mijenjamo samo codec
							if (format.compareTo(avTransmitaudio
									.returnchosenAudiocodec().getName()) != 0) { // poredi
																					// ime
																					// sadašnjeg
																					// audioformata
																					// (kodeka)
																					// s
																					// novim
								avTransmitaudio.setChosenAudiocodec(format);
								avTransmitaudio.changeAudioCodec(format);
							}
						}
					} else {
						// stavlja audio objekte u gallery data object
						if (galleryData == null) {
							galleryData = new GalleryServiceData();
						}

						galleryData.setAudioObjectUrl(url);
						galleryData.setClientIP(clientIP);
						galleryData.setserviceVersion(version);

						try {
							System.out.println("Format je " + form);
							System.out.println("Locator je " + mediaUrl);
							System.out.println("Ip adresa je " + clientIP);
							System.out.println("PortBase je " + port);

							AudioVideoFormats avTransmitaudio = new AudioVideoFormats(
									new MediaLocator(mediaUrl), clientIP, port,
									form, 1);

							galleryData.setAudioTransmit(avTransmitaudio);

							galleryData.setSessionID(sessionID);

							// Unlike the video branch, the data is stored before the port is
							// parsed. A bad Destination_Port therefore leaves an unstarted audio
							// transmitter in the session, and the final check stops it unless a
							// later audio element sets audio again.
							serviceData.putGalleryServiceData(galleryData);

							serviceData.setGalleryServiceHomePort(Integer.parseInt(port));

							avTransmitaudio.sethomeport(serviceData
									.getGalleryServiceHomePort());

							avTransmitaudio.setChosenAudiocodec(format);

							String result = avTransmitaudio.start();

							// pokrece se thread koji kasnije zaustavlja
							// audio transmisiju
							AudioSleepThread audiosleep = new AudioSleepThread(avTransmitaudio,
									this, galleryData, version);
							audiosleep.start();
							audiowait = false;

							if (result != null) {
								System.err.println("Error 1: " + result);
								audio = false;
							}

						} catch (Exception e) {
							e.printStackTrace();
							audio = false;
						}
					}
				}
			}
		}

		// dohvatimo gallery data objekt za taj client
		// vidimo ima li neki audio objekt i zaustavi transmisiju ako je niti na
		// jednoj app. više nema uključenu audio
		// transmisiju
		if (galleryData != null && audio == false
				&& galleryData.getavTransmitAudio() != null) {
			// audio is false here when the profile had no audio element or its start failed. In
			// either case the leftover or failed stream is stopped and cleared.
			galleryData.getavTransmitAudio().stop();
			System.out.println("...audio transmission ended.");
			galleryData.setAudioTransmit(null);
			serviceData.putGalleryServiceData(galleryData);
		}

		// Same cleanup for video.
		if (galleryData != null && video == false
				&& galleryData.getavTransmitVideo() != null) {
			galleryData.getavTransmitVideo().stop();
			System.out.println("...video transmission ended.");
			galleryData.setVideoTransmit(null);
			serviceData.putGalleryServiceData(galleryData);
		}

	}

	// metoda koja je potrebna da bi se u threadovima GalleryProcessor recall i
	// dalje koristio
	public void endAudioTransmission(AudioVideoFormats avTran,
			GalleryServiceData gsd, String Oldversion)
			throws InterruptedException {

		// This acts only if the session still holds an audio stream, Oldversion equals the latest
		// processed version, and no model request has stopped the streams since. Otherwise it only
		// clears audiostopped. While audiowait is true (6 second sleep, event, 5 second sleep),
		// endVideoTransmission sends no event of its own.
		if (gsd.getavTransmitAudio() != null
				&& Oldversion.compareTo(version) == 0 && audiostopped == false) {

			// metoda za zaustavljanje audio transmisije
			audiowait = true;
			avTran.stop();
			System.out.println("...audio transmission ended.");
			gsd.setAudioTransmit(null);
			serviceData.putGalleryServiceData(gsd);
			Thread.sleep(6000);
			// If a video end set videowait within the last 10 seconds, a single EventManager call
			// carries both endaudio and endvideo. Otherwise only endaudio is sent.
			if (videowait) {
				System.out.println("Zaustavljam audio i video");
				// metoda koja šalje zahtjev servisu da zaustavi audio i video transmisiju
				try {
					new EventManager(InetAddress.getLocalHost().getHostAddress(),
							gsd.getclientIP(), "endaudio", gsd.getserviceVersion(), gsd
									.getAudioObjectUrl(), "endvideo", gsd
									.getserviceVersion(), gsd.getVideoObjectUrl());
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			} else {
				System.out.println("Zaustavljam samo audio");
				// metoda koja šalje zahtjev servisu da zaustavi audio transmisiju
				try {
					new EventManager(InetAddress.getLocalHost().getHostAddress(),
							gsd.getclientIP(), "endaudio", gsd.getserviceVersion(), gsd
									.getAudioObjectUrl());
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			}
			Thread.sleep(5000);
			audiowait = false;
		}
		// This is cleared on every call, so a stop flag set by a model request suppresses only one
		// end call.
		audiostopped = false;
	}

	// ista funkcija za video
	public void endVideoTransmission(AudioVideoFormats avTran,
			GalleryServiceData gsd, String Oldversion)
			throws InterruptedException {
		// Same guards as endAudioTransmission, using the video flags.
		if (gsd.getavTransmitVideo() != null
				&& Oldversion.compareTo(version) == 0
				&& videostopped == false) {
			avTran.stop();
			videowait=true;
			System.out.println("...video transmission ended.");
			gsd.setVideoTransmit(null);
			serviceData.putGalleryServiceData(gsd);

			// When audiowait is true no event is sent here. The end is then reported only if the
			// audio method's check after its 6 second sleep still finds videowait set, because it
			// stays set for 10 seconds.
			if (audiowait == false) {
				System.out.println("Zaustavljam samo video");
				// metoda koja šalje zahtjev servisu da zaustavi video transmisiju
				try {
					new EventManager(InetAddress.getLocalHost().getHostAddress(),
							gsd.getclientIP(), "endvideo", gsd.getserviceVersion(), gsd
									.getVideoObjectUrl(), "video");
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			}
			Thread.sleep(10000);
			videowait=false;
		}
		videostopped = false;
	}

}
