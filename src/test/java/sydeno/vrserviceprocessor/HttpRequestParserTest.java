/*
 * Checks how HttpRequestParser takes the server address and port from the Host header of a request
 * it reads from a file stream, including requests with no Host, an empty Host or no port.
 */
package sydeno.vrserviceprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class HttpRequestParserTest {

  /**
   * Writes request to a temporary file as ISO-8859-1 and passes a stream over it to the
   * constructor, which must read all it needs before returning, because the stream is closed and
   * the file deleted right after.
   */
  static HttpRequestParser parse(String request) throws IOException {
    File file = File.createTempFile("request", ".txt");
    try {
      Files.write(file.toPath(), request.getBytes("ISO-8859-1"));
      FileInputStream in = new FileInputStream(file);
      try {
        return new HttpRequestParser(in);
      } finally {
        in.close();
      }
    } finally {
      file.delete();
    }
  }

  /** The servlet's address and port come from the request file's Host header. */
  @Test
  public void serverAddressAndPortComeFromHostHeader() throws IOException {
    HttpRequestParser p = parse("POST /gallery/GalleryServlet HTTP/1.1\r\nUser-Agent: x\r\n"
        + "Host: 127.0.0.1:8080\r\nHost: 10.0.0.1:9\r\nContent-Length: 0\r\n\r\n");
    assertEquals("127.0.0.1", p.getServerAddress());
    assertEquals("8080", p.getServerPort());
  }

  @Test
  public void hostWithoutPortOrNoHostGivesNull() throws IOException {
    // These requests end lines with a bare newline, showing that LF endings are accepted as well
    // as CRLF.
    HttpRequestParser p = parse("GET / HTTP/1.0\nHost: gallery.example\n\n");
    assertEquals("gallery.example", p.getServerAddress());
    // A Host with no colon yields the whole name as address and null as port.
    assertNull(p.getServerPort());
    p = parse("GET / HTTP/1.0\nAccept: */*\n\n");
    assertNull(p.getServerAddress());
    assertNull(p.getServerPort());
    // An empty Host value is treated like no Host header at all.
    p = parse("GET / HTTP/1.0\nHost:\n\n");
    assertNull(p.getServerAddress());
    assertNull(p.getServerPort());
  }
}
