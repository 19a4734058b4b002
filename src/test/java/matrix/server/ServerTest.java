/*
 * Starts one MatrixD child process for the whole class, with eight rooms from rc lines. Each test
 * logs in real Backend clients, and @After closes them all. Each test uses its own room and user
 * names, so user lists and messages don't cross between tests. Checks go through Client.next,
 * which skips events until one has the prefix, and Client.none, which asserts that no such event
 * comes for a while.
 */
package matrix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import matrix.deck.Backend;
import matrix.vrml.*;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A real MatrixD (child JVM) and real Backend clients over sockets. Each test keeps to
 * a room of its own, so the tests do not see each other's users.
 */
public class ServerTest {
  private static ServerProcess server;
  private final List<Client> clients = new ArrayList<Client>();

  @BeforeClass
  public static void start() throws Exception {
    // A room line is a name, a url and optionally a user limit and a flag. With garden's "2 true",
    // a third user gets a new instance. With solo's "1", a second user is refused.
    server = ServerProcess.matrixD("lobby lobby.wrl", "garden garden.wrl 2 true", "solo solo.wrl 1",
        "chat chat.wrl", "things things.wrl", "relay relay.wrl", "update update.wrl", "bye bye.wrl");
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
  }

  @After
  public void logout() throws Exception {
    // close disconnects a still-connected client and waits for its LOGOUT before closing it.
    for (Client c : clients)
      c.close();
  }

  private Client login(String name, String room) throws IOException {
    // Recorded so @After closes it even when the test fails.
    Client c = new Client(server.port, name, room);
    clients.add(c);
    return c;
  }

  @Test(timeout = 20000)
  public void loginRefusesATakenNameAndTellsTheOthers() throws Exception {
    // A null room puts the user in lobby, as the ROOM event shows.
    Client a = login("ann", null);
    a.next("ROOM lobby lobby.wrl");
    a.next("WHOIS ann");
    Client b = login("ben", null);
    b.next("ROOM lobby lobby.wrl");
    b.next("WHOIS ann ben");
    // Two spaces: the message line itself begins with a space.
    a.next("MSG ben:  logged in");
    a.next("WHOIS ann ben");

    Backend again = new Backend();
    try {
      // ann is still logged in, so connect throws an IOException with this message.
      again.connect("127.0.0.1", server.port, "ann", "ann", null);
      fail("second ann logged in");
    } catch (IOException expected) {
      assertEquals("Login failed !", expected.getMessage());
    }
    // the refused client may log in under another name
    again.connect("127.0.0.1", server.port, "ann2", "ann2", "chat");
    again.disconnect();
    again.close();
  }

  @Test(timeout = 20000)
  public void chatToAllReachesTheRoomAndToOneUserOnlyThatUser() throws Exception {
    Client a = login("cal", "chat"), b = login("cora", "chat"), c = login("cid", "chat");
    Client elsewhere = login("eli", "things");
    c.next("WHOIS cal cora cid");
    a.net.sendChatMessage(null, "hello all");
    b.next("MSG cal: hello all");
    c.next("MSG cal: hello all");
    a.net.sendChatMessage("cora", "psst");
    a.net.sendChatMessage(null, "end");
    b.next("MSG cal: psst");
    // next("MSG") returns the first MSG that c got. It must be "end", so "psst" never reached c.
    assertEquals("MSG cal: end", c.next("MSG"));
    elsewhere.none("MSG cal", 300);
  }

  @Test(timeout = 20000)
  public void objectsAreSharedRefusedTwiceDeletedAndGivenToLateJoiners() throws Exception {
    Client a = login("olga", "things"), b = login("otto", "things");
    b.next("WHOIS olga otto");
    a.net.addSharedObject("ball", "ball.wrl");
    b.next("OBJADD ball ball.wrl");
    b.net.addSharedObject("ball", "other.wrl");
    // The error text depends on the sender. Another user of the room gets the text naming room
    // things, and the user who added the object gets the shorter one.
    b.next("ERROR MatrixD: Object ball exists allready in room things !");
    a.net.addSharedObject("ball", "ball.wrl");
    a.next("ERROR MatrixD: Object ball exists allready !");
    // a refused add does not log the user out
    b.net.sendChatMessage(null, "still here");
    a.next("MSG otto: still here");
    a.net.addSharedObject("cube", "cube.wrl");
    b.next("OBJADD cube cube.wrl");
    Client late = login("oleg", "things");
    // A late joiner gets one OBJADD per object, in no fixed order, so both are checked in the
    // joined text.
    String first = late.next("OBJADD"), second = late.next("OBJADD");
    assertTrue(first + second, (first + second).contains("ball ball.wrl") && (first + second).contains("cube cube.wrl"));
    a.net.deleteSharedObject("ball");
    b.next("OBJDEL ball");
    late.next("OBJDEL ball");
  }

  @Test(timeout = 20000)
  public void whoisAnswersTheUserListOfTheRoom() throws Exception {
    Client a = login("wim", "relay"), b = login("wes", "relay");
    // b skips its first WHOIS, and a waits until the list holds both users.
    b.next("WHOIS");
    a.next("WHOIS wim wes");
    // whois is answered with the same list, in login order.
    a.net.whois();
    assertEquals("WHOIS wim wes", a.next("WHOIS"));
  }

  @Test(timeout = 20000)
  public void roomChangeMovesTheUserAndFullOrUnknownRoomsKeepTheOldOne() throws Exception {
    Client a = login("gil", "garden"), b = login("gus", "garden");
    b.next("WHOIS gil gus");
    // garden holds 2 an instance and may have more: the third user gets a new instance
    Client c = login("gwen", "garden");
    c.next("ROOM garden garden.wrl");
    // gwen is alone in the new instance.
    assertEquals("WHOIS gwen", c.next("WHOIS"));
    c.net.sendChatMessage(null, "anyone?");
    // gwen's chat does not reach gil, who is in the other instance.
    a.none("MSG gwen", 300);

    Client s = login("sam", "solo");
    s.next("ROOM solo solo.wrl");
    a.net.switchRoom("solo");
    // After each refused switch the user gets ROOM garden again, so the user stays in garden.
    a.next("ERROR MatrixD: Maximum number of users for room solo reached !");
    a.next("ROOM garden garden.wrl");
    a.net.switchRoom("nowhere");
    a.next("ERROR MatrixD: No room of name nowhere known !");
    a.next("ROOM garden garden.wrl");
    // "lobby#door" still takes b to the lobby room.
    b.net.switchRoom("lobby#door");
    b.next("ROOM lobby lobby.wrl");
    assertTrue(b.next("WHOIS").contains("gus"));
    // Once gus has left, gil is alone in the first garden instance.
    a.next("WHOIS gil");
  }

  @Test(timeout = 20000)
  public void realTimeMessagesOfEveryFieldTypeAreRelayedWithOrWithoutEcho() throws Exception {
    Client a = login("rita", "relay"), b = login("rob", "relay");
    b.next("WHOIS rita rob");
    a.consume("x");
    b.consume("x");
    float[][] two = { { 1, 2, 3 }, { 4, 5, 6 } };
    // One FieldArray holding every field type, a nested empty FieldArray and a null entry, so a
    // single message carries every encoding.
    Field all = new FieldArray(new Field[] { new SFBool(true), new SFColor(new float[] { .1f, .2f, .3f }),
        new SFFloat(1.5f), new SFImage(2, 1, 1, new byte[] { 7, 8 }), new SFInt32(-3),
        new SFRotation(0, 1, 0, 3.14f), new SFString("s\u00fc"), new SFTime(12.5), new SFVec2f(1, 2),
        new SFVec3f(1, 2, 3), new MFColor(two), new MFFloat(new float[] { 1, 2 }), new MFInt32(new int[] { 4 }),
        new MFRotation(new float[][] { { 0, 0, 1, 1 } }), new MFString(new String[] { "a", "b c" }),
        new MFVec2f(new float[][] { { 1, 2 } }), new MFVec3f(two), new FieldArray(), null });
    // Compared as the encoded bytes, since Client records real-time messages as byte lists.
    String wire = "RT x " + Client.bytes(all);
    a.net.sendRealTime("x", all, true);
    assertEquals(wire, b.next("RT"));
    // With echo true, the sender gets its own message back too.
    assertEquals(wire, a.next("RT"));
    a.net.sendRealTime("x", new SFInt32(9), false);
    assertEquals("RT x " + Client.bytes(new SFInt32(9)), b.next("RT"));
    // With echo false, only b receives it.
    a.none("RT", 300);
  }

  @Test(timeout = 20000)
  public void updateWorldAsksOneOtherUserAndUpdateNameAsksTheOwner() throws Exception {
    Client a = login("uma", "update"), b = login("ugo", "update"), c = login("ula", "update");
    c.next("WHOIS uma ugo ula");
    for (Client x : new Client[] { a, b, c }) {
      x.consume("world");
      x.consume("lamp");
    }
    b.net.addSharedObject("lamp", "lamp.wrl");
    b.net.sendChatMessage(null, "added"); // b's thread has noted its object once this comes
    c.next("MSG ugo: added");
    // update with an object's name goes to that object's owner, b.
    c.net.update("lamp");
    b.next("UPDATE lamp");
    // With update "world" from a, b receives the request, and neither a nor c does.
    a.net.update("world");
    b.next("UPDATE world");
    a.none("UPDATE", 300);
    c.none("UPDATE", 100);
  }

  @Test(timeout = 20000)
  public void logoutDeletesTheObjectsTellsTheOthersAndAnswers150() throws Exception {
    Client a = login("lea", "bye"), b = login("leo", "bye");
    a.next("WHOIS lea leo");
    b.net.addSharedObject("hat", "hat.wrl");
    a.next("OBJADD hat");
    // Removed from the list so @After does not close b a second time.
    clients.remove(b);
    b.net.disconnect();
    // The disconnecting client itself gets LOGOUT.
    b.next("LOGOUT");
    b.net.close();
    a.next("OBJDEL hat");
    a.next("MSG leo: logged out");
    a.next("WHOIS lea");
    // the name is free again and the object is gone
    Client again = login("leo", "bye");
    // No OBJADD comes, because hat was deleted when leo logged out.
    again.none("OBJADD", 300);
  }
}
