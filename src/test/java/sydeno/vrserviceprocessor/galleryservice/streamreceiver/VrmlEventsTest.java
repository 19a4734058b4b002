package sydeno.vrserviceprocessor.galleryservice.streamreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Vector;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

import servletcontainer.ServletContainer;
import sydeno.vrserviceprocessor.galleryservice.GalleryServletTest;
import vrml.Event;

/**
 * VrmlEvents calls the GalleryServlet on the host and port 8080 of the object URL.
 */
public class VrmlEventsTest {
  /**
   * URLs write dots as underscores, as in the servlet query. AUDIO and VIDEO differ in event,
   * service version and file.
   */
  static final String AUDIO = "startaudioANDgallery1ANDhttp://127_0_0_1:8080/clip_wav";
  static final String VIDEO = "startvideoANDgallery4ANDhttp://127_0_0_1:8080/clip_mpg";
  /**
   * The expected start of each recorded request line; the query follows directly.
   */
  static final String SERVLET = "GET " + GalleryServletTest.PATH + "?";

  @Test(timeout = 30000)
  public void audioEventReachesServletWhoseSdpNamesTheUrl() throws Exception {
    // Sets the host property, which the finally block clears.
    ServerSocket listener = GalleryServletTest.listen8096();
    Server jetty = ServletContainer.start(InetAddress.getLoopbackAddress(), 8080, "src/main/webapp");
    try {
      // VrmlEvents takes the host and port 8080 from the object URL, so the servlet has to be on
      // that port.
      new VrmlEvents().processEvent(new Event(AUDIO));
      String sdp = GalleryServletTest.receive(listener, 10000);
      // The servlet has turned the underscores back into dots in the SDP URL.
      assertTrue(sdp, sdp.contains("a=ObjectName:Audio_Stream\na=LOI:HIGH\na=Url:http://127.0.0.1:8080/clip.wav\n"));
    } finally {
      jetty.stop();
      listener.close();
      System.clearProperty("vrserviceprocessor.host");
    }
  }

  @Test(timeout = 30000)
  public void triplesFillTheFieldsAndTheServletQuery() throws Exception {
    // A Vector, because the server thread adds to it while the test thread reads it.
    final List<String> calls = new Vector<String>();
    final ServerSocket http = new ServerSocket(8080, 5, InetAddress.getLoopbackAddress());
    Thread server = new Thread() {
      public void run() {
        // a plain HTTP answer carrying the object stream header VrmlEvents reads; keeps the request line
        try {
          // Serves one connection at a time until http.close() in the finally block makes accept
          // throw, which ends the thread.
          while (true) {
            try (Socket s = http.accept()) {
              calls.add(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
              OutputStream out = s.getOutputStream();
              out.write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
              new ObjectOutputStream(out).close();
            }
          }
        } catch (IOException closed) {
        }
      }
    };
    server.start();
    try {
      VrmlEvents audio = new VrmlEvents();
      audio.processEvent(new Event(AUDIO));
      // A single audio triple fills only the audio fields, and the URL keeps its underscores.
      assertEquals("startaudio gallery1 http://127_0_0_1:8080/clip_wav",
          audio.AudioeventName + " " + audio.Audioservicename + " " + audio.AudioObjectUrl);
      assertEquals(null, audio.VideoeventName);

      VrmlEvents video = new VrmlEvents();
      video.processEvent(new Event(VIDEO));
      assertEquals("startvideo gallery4 http://127_0_0_1:8080/clip_mpg",
          video.VideoeventName + " " + video.Videoservicename + " " + video.VideoObjectUrl);
      assertEquals(null, video.AudioeventName);

      VrmlEvents both = new VrmlEvents();
      // Two triples joined by AND fill both the audio and the video fields of one instance.
      both.processEvent(new Event(AUDIO + "AND" + VIDEO));
      assertEquals("http://127_0_0_1:8080/clip_wav http://127_0_0_1:8080/clip_mpg",
          both.AudioObjectUrl + " " + both.VideoObjectUrl);
      video.processEvent(new Event(AUDIO)); // the earlier video is not asked for again

      assertEquals(SERVLET + "Audioevent=startaudio&Audioservice=gallery1&Audiourl=http://127_0_0_1:8080/clip_wav HTTP/1.1",
          calls.get(0));
      assertEquals(SERVLET + "Videoevent=startvideo&Videoservice=gallery4&Videourl=http://127_0_0_1:8080/clip_mpg HTTP/1.1",
          calls.get(1));
      // A combined event puts both parameter groups into one query, audio first.
      assertEquals(SERVLET + "Audioevent=startaudio&Audioservice=gallery1&Audiourl=http://127_0_0_1:8080/clip_wav"
          + "&Videoevent=startvideo&Videoservice=gallery4&Videourl=http://127_0_0_1:8080/clip_mpg HTTP/1.1", calls.get(2));
      // The fourth request, made by reusing the video instance, carries only the audio parameters,
      // the same as the first.
      assertEquals(calls.get(0), calls.get(3));
      // Exactly four requests, one for each processEvent call.
      assertEquals(4, calls.size());
    } finally {
      http.close();
      // Closing http ends the accept loop, and join waits at most 5 seconds.
      server.join(5000);
    }
  }
}
