/*
 * Stand-in for the servlet container that hosts GalleryServlet: an embedded Jetty serving the web
 * application in src/main/webapp (its WEB-INF/web.xml maps the servlet), run from the repository root.
 * Usage: ServletContainer [-port n] (default 8080, the port VrmlEvents calls).
 */
package servletcontainer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

public class ServletContainer {

  /** Starts Jetty on host (null = all addresses) and port (0 = any free one) with the web application in dir. */
  public static Server start(InetAddress host, int port, String dir) throws Exception {
    Server server = new Server(new InetSocketAddress(host, port));
    WebAppContext context = new WebAppContext(dir, "/");
    // VrmlEvents writes a double slash after the port: "//servlet/..." must reach "/servlet/..."
    context.setCompactPath(true);
    context.setParentLoaderPriority(true);
    server.setHandler(context);
    server.start();
    return server;
  }

  public static void main(String[] args) throws Exception {
    int port = 8080;
    if (args.length == 2 && args[0].equals("-port"))
      port = Integer.parseInt(args[1]);
    else if (args.length != 0) {
      System.err.println("Usage: ServletContainer [-port n]");
      System.exit(1);
    }
    Server server = start(null, port, "src/main/webapp");
    System.out.println("ServletContainer: GalleryServlet at http://localhost:" + port
        + "/servlet/sydeno.vrserviceprocessor.galleryservice.GalleryServlet");
    server.join();
  }
}
