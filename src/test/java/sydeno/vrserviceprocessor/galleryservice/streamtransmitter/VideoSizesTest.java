/*
 * Checks AudioVideoFormats.checkForVideoSizes, which takes a source video format and a target RTP
 * format and returns a format whose size suits that encoder.
 */
package sydeno.vrserviceprocessor.galleryservice.streamtransmitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Dimension;

import javax.media.Format;
import javax.media.format.VideoFormat;

import org.junit.Test;

public class VideoSizesTest {

  /**
   * Builds an RGB byte-array source of the given size and returns the size chosen for the target
   * encoding.
   */
  private static Dimension sized(int width, int height, String encoding) {
    AudioVideoFormats formats = new AudioVideoFormats(null, "127.0.0.1", "0", null, 0);
    Format f = formats.checkForVideoSizes(new VideoFormat(VideoFormat.RGB, new Dimension(width, height),
        Format.NOT_SPECIFIED, Format.byteArray, Format.NOT_SPECIFIED), new VideoFormat(encoding));
    return ((VideoFormat) f).getSize();
  }

  /** JPEG rounds each side down to a multiple of 8; H.263 takes one of its three sizes by width. */
  @Test
  public void videoSizesFitTheRtpEncoder() {
    // For JPEG, 321x247 becomes 320x240, each side rounded down to a multiple of 8, and 64x48
    // already fits.
    assertEquals(new Dimension(320, 240), sized(321, 247, VideoFormat.JPEG_RTP));
    assertEquals(new Dimension(64, 48), sized(64, 48, VideoFormat.JPEG_RTP));
    // For H.263, width 127 gives 128x96, width 128 gives 176x144 and width 176 gives 352x288, and
    // the height makes no difference in these cases.
    assertEquals(new Dimension(128, 96), sized(127, 300, VideoFormat.H263_RTP));
    assertEquals(new Dimension(176, 144), sized(128, 10, VideoFormat.H263_RTP));
    assertEquals(new Dimension(352, 288), sized(176, 10, VideoFormat.H263_RTP));
    // For any other encoding the very same target object is returned.
    Format other = new VideoFormat(VideoFormat.MPEG_RTP);
    assertSame(other, new AudioVideoFormats(null, "127.0.0.1", "0", null, 0)
        .checkForVideoSizes(new VideoFormat(VideoFormat.RGB, new Dimension(8, 8), 0, null, 0), other));
  }
}
