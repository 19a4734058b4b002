package custom_nodes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.tools.ToolProvider;

import matrix.deck.Network;
import matrix.deck.RealTimeConsumer;
import matrix.vrml.MFVec2f;
import matrix.vrml.SFBool;
import shout3d.core.BooleanField;
import shout3d.core.FloatArrayField;

public class NetworkNodeTest {

  private static ClassLoader nodes;

  private final List<String> sent = new ArrayList<>();

  /** The Shout3D nodes stay out of the build, so they are compiled here against a stand-in. */
  private RealTimeConsumer node(String type, String name) throws Exception {
    if (nodes == null) {
      File dir = Files.createTempDirectory("nodes").toFile();
      String src = "src/main/java/custom_nodes/";
      assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d",
          dir.getPath(), "-cp", System.getProperty("java.class.path"), src + "NetworkState.java",
          src + "NetworkSFBool.java", src + "NetworkMFVec2f.java"));
      nodes = new URLClassLoader(new URL[] {dir.toURI().toURL()}, getClass().getClassLoader());
    }
    Class<?> c = nodes.loadClass("custom_nodes." + type);
    Object node = c.getConstructor().newInstance();
    Network office = (Network) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {Network.class}, (p, m, a) -> {
          if (m.getName().equals("sendRealTime"))
            sent.add((String) a[0]);
          return null;
        });
    c.getMethod("setName", String.class).invoke(node, name);
    c.getMethod("setNetwork", Network.class).invoke(node, office);
    return (RealTimeConsumer) node;
  }

  private static Object field(Object node, String name) throws Exception {
    return node.getClass().getField(name).get(node);
  }

  /** Test a value from the network reaches both fields and is not sent again; a local one is. */
  @org.junit.Test
  public void receivedValueIsNotSentAgain() throws Exception {
    RealTimeConsumer bool = node("NetworkSFBool", "door");
    bool.handleMessage("door", new SFBool(false));
    assertEquals(new ArrayList<String>(), sent);
    assertFalse(((BooleanField) field(bool, "setValue")).getValue());
    assertFalse(((BooleanField) field(bool, "valueChanged")).getValue());
    ((BooleanField) field(bool, "setValue")).setValue(true);
    assertEquals(List.of("door"), sent);

    RealTimeConsumer path = node("NetworkMFVec2f", "path");
    path.handleMessage("path", new MFVec2f(new float[][] {{1, 2}, {3, 4}}));
    assertEquals(List.of("door"), sent);
    FloatArrayField setValue = (FloatArrayField) field(path, "setValue");
    assertArrayEquals(new float[] {1, 2, 3, 4}, setValue.getValue(), 0);
    FloatArrayField valueChanged = (FloatArrayField) field(path, "valueChanged");
    assertArrayEquals(setValue.getValue(), valueChanged.getValue(), 0);
    setValue.setValue(new float[] {5, 6});
    assertEquals(List.of("door", "path"), sent);
  }
}
