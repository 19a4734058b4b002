package sydeno.vrserviceprocessor.galleryservice.streamtransmitter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import javax.media.MediaLocator;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/** The transmitter path of AudioVideoFormats, on a WAV file written at test time. */
public class RtpTransmissionTest {

  /** Writes a WAV file of a 440 Hz tone, 8 kHz 16-bit mono. */
  static File toneFile(int seconds) throws Exception {
    // At 8000 samples/s and 2 bytes per sample, 6 s gives 96000 bytes.
    byte[] pcm = new byte[8000 * 2 * seconds];
    for (int i = 0; i < pcm.length / 2; i++) {
      // An amplitude of 8000 stays well inside the 16-bit range.
      short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
      // The low byte comes first, matching the little-endian format below.
      pcm[2 * i] = (byte) s;
      pcm[2 * i + 1] = (byte) (s >> 8);
    }
    AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
    File file = File.createTempFile("tone", ".wav");
    // For 16-bit mono, the frame count is the byte count over 2.
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2),
        AudioFileFormat.Type.WAVE, file);
    return file;
  }

  /** Receives RTP packets until one with the payload type arrives. */
  static void awaitPayloadType(DatagramSocket socket, int type) throws Exception {
    DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end) {
      // The 3 s socket timeout makes receive() throw instead of blocking past the deadline.
      socket.receive(packet);
      // The RTP header is 12 bytes, and the payload type is the low 7 bits of byte 1 (the top bit
      // is the marker). Header-only packets are skipped.
      if (packet.getLength() > 12 && (packet.getData()[1] & 0x7f) == type)
        return;
    }
    fail("no RTP packet of payload type " + type);
  }

  /**
   * The port is only free at the moment it is closed. Something else may take it before it is
   * used.
   */
  static int freePort() throws Exception {
    DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
    int port = s.getLocalPort();
    s.close();
    return port;
  }

  /** Start sends the track to the port, a codec change restarts it with the new codec, stop ends it. */
  @Test(timeout = 60000)
  public void sendsRestartsWithNewCodecAndStops() throws Exception {
    File tone = toneFile(6);
    DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
    socket.setSoTimeout(3000);
    AudioVideoFormats avf = new AudioVideoFormats(new MediaLocator("file:" + tone.getPath()), "127.0.0.1",
        String.valueOf(socket.getLocalPort()), null, 0);
    avf.sethomeport(freePort());
    try {
      assertNull(avf.start());
      awaitPayloadType(socket, 5); // DVI, the first RTP format offered for linear audio
      avf.changeAudioCodec("GSM");
      awaitPayloadType(socket, 3); // GSM
      avf.stop();
      long stopped = System.currentTimeMillis();
      // Packets already sent are drained until a 500 ms gap. A sender still running after stop
      // keeps this loop going past 2 s.
      socket.setSoTimeout(500);
      try {
        while (true)
          socket.receive(new DatagramPacket(new byte[2048], 2048)); // packets already on the way
      } catch (SocketTimeoutException quiet) {
      }
      assertTrue("still sending after stop", System.currentTimeMillis() - stopped < 2000);
    } finally {
      avf.stop(); // a second stop does nothing
      socket.close();
      tone.delete();
    }
  }

  /** A source without the asked track does not start, and leaves no processor for stop() to release. */
  @Test(timeout = 30000)
  public void sourceWithoutTheTrackLeavesNothingOpen() throws Exception {
    File tone = toneFile(1);
    // The tone file has only an audio track.
    AudioVideoFormats avf = new AudioVideoFormats(new MediaLocator("file:" + tone.getPath()), "127.0.0.1", "0", null, 1);
    try {
      assertNotNull(avf.start());
      assertNull(avf.getProcessor());
      avf.stop();
    } finally {
      tone.delete();
    }
  }
}
