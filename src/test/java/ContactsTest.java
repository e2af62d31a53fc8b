/*
 * Runs the app signed in as alice against the local chat server and checks the contacts panel:
 * live contact statuses, the new-mail notice, alice's own custom status as another account
 * receives it, row order and hiding, and server errors. All tests share one server and one
 * signed-in controller, created once before the first test. Each test builds on the state the
 * earlier ones leave, so the run order matters.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import javax.microedition.lcdui.Command;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Tests run in name order, so serverError... runs last, and it ends alice's session with a second
 * sign-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsTest {
    private static ChatServerStub server;
    private static AppController controller;

    @BeforeClass
    public static void signIn() throws Exception {
        server = Emulator.serve();
        controller = Emulator.signedInAsAlice(server);
    }

    @AfterClass
    public static void stop() throws IOException {
        server.close();
    }

    private static void waitForRow(String id, String text) throws InterruptedException {
        // Polls the row's text until it matches; waitFor fails with "timed out" if it never does.
        Emulator.waitFor(() -> text.equals(controller.contacts.getItem(id).getText()));
    }

    @Test
    public void listShowsEachContactsLiveStatus() throws Exception {
        waitForRow("bob", "bob - offline");
        waitForRow("carol", "carol - offline");
        // Signing bob in from a second connection is enough to turn his row from offline to
        // online.
        Peer bob = new Peer("bob", "banana");
        waitForRow("bob", "bob - online");
        // Kind 3 with key 10 set to "99" is a custom status: key 19 holds its text and key 47 the
        // busy flag, so "1" adds "(busy)".
        bob.send(3, "10", "99", "19", "At lunch", "47", "1");
        waitForRow("bob", "bob - At lunch (busy)");
        bob.send(3, "10", "99", "19", "At lunch", "47", "0");
        waitForRow("bob", "bob - At lunch");
        // A plain status code without keys 19 and 47; "2" shows as away.
        bob.send(3, "10", "2");
        waitForRow("bob", "bob - away");
        // Kind 2 makes the server drop bob's connection and tell his watchers, which turns the row
        // offline.
        bob.send(2);
        waitForRow("bob", "bob - offline");
        bob.close();
    }

    @Test
    public void newMailShowsItsCount() throws Exception {
        // alice's account has a mail count of 2, which the server sends after sign-in; one key
        // press then clears the overlay.
        Emulator.waitFor(() -> "New mail: 2".equals(Emulator.overlay(controller.contacts)));
        Emulator.press(Emulator.DOWN);
        assertEquals(null, Emulator.overlay(controller.contacts));
    }

    @Test
    public void ownCustomStatusReachesAnotherAccount() throws Exception {
        // carol receives alice's status changes as kind 198 packets, because the server sends them
        // to every signed-in user whose groups list alice.
        Peer carol = new Peer("carol", "cherry");
        // The empty second entry must send nothing: carol's next status packet after "Busy day" is
        // the "Off" one, with 47 set to "1" from "Busy status".
        String[] entries = {"Busy day", "", "Off"};
        for (int i = 0; i < entries.length; i++) {
            Emulator.press(Emulator.LEFT_SOFT);
            Emulator.choose(i == 2 ? "Busy status" : "Status");
            Emulator.type(entries[i], Command.OK);
        }
        Attributes status = carol.read(198);
        assertEquals("alice", status.get("7", 0));
        assertEquals("Busy day", status.get("19", 0));
        assertEquals("0", status.get("47", 0));
        status = carol.read(198);
        assertEquals("99", status.get("10", 0));
        assertEquals("Off", status.get("19", 0));
        assertEquals("1", status.get("47", 0));
        // The session keeps the last custom text that was sent.
        assertEquals("Off", controller.session.getCustomMessage());
        carol.close();
    }

    @Test
    public void rowsStaySortedAndZeroHidesTheActiveConversationsRow() throws Exception {
        // The contact is entered as " Aaron" but looked up as "AARON "; the test expects it at
        // index 0, ahead of bob and carol. A key that is not listed, such as "bobby", gives -1.
        AppController.addContact(controller, " Aaron");
        assertEquals(0, ChannelMenu.indexOfKey(controller.contacts, "AARON "));
        assertEquals(1, ChannelMenu.indexOfKey(controller.contacts, "bob"));
        assertEquals(2, ChannelMenu.indexOfKey(controller.contacts, "carol"));
        assertEquals(-1, ChannelMenu.indexOfKey(controller.contacts, "bobby"));
        // Moves focus to bob's row and opens his conversation panel, so bob now has an active
        // conversation.
        while (!"bob".equals(controller.contacts.getSelectedKey())) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> Emulator.root() == controller.contacts.getItem("bob").owningPanel);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(() -> Emulator.root() == controller.contacts);
        // The first '0' hides rows with an open conversation, so bob is hidden and carol is not;
        // the second '0' shows bob again.
        Emulator.press('0');
        assertFalse(controller.contacts.getItem("bob").visible);
        assertTrue(controller.contacts.getItem("carol").visible);
        Emulator.press('0');
        assertTrue(controller.contacts.getItem("bob").visible);
    }

    @Test
    public void serverErrorShowsItsTextAndASecondSignInEndsThisOne() throws Exception {
        // zed is not an account, so the server answers the message with header status -1 and key
        // 16, and the chat panel shows that text as an overlay.
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.choose("Msg to ID");
        Emulator.type("zed", Command.OK);
        MenuContainer chat = controller.contacts.getItem("zed").owningPanel;
        Emulator.waitFor(() -> Emulator.root() == chat);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.type("hello", Command.OK);
        Emulator.waitFor(() -> "No such ID: zed".equals(Emulator.overlay(chat)));

        // A second sign-in as alice makes the server send kind 2 to the first connection and close
        // it, which returns the app to the sign-in screen.
        new Peer("alice", "apple").close();
        Emulator.waitFor(() -> Emulator.root() == controller.authScreen);
        assertEquals("Signed in elsewhere", Emulator.overlay(controller.authScreen));
    }
}
