/*
 * End-to-end tests of the chat client, run in an emulator against a stub server. A class-level
 * setup signs in as alice, waits for the new-mail overlay on the contact list, and connects a
 * peer, bob, whose row must read online. All tests share that one controller, server and peer, and
 * the tests that open a conversation return to the contact list before they end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Tests run in name order and share one signed-in controller, so later tests inherit conversations
 * opened by earlier ones: carol, opened by the modes test, is still in the open list when the
 * Msg-to-ID test runs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {
    private static ChatServerStub server;
    private static AppController controller;
    private static Peer bob;

    /**
     * Runs once for the whole class; every test depends on alice being signed in and bob being
     * online.
     */
    @BeforeClass
    public static void signIn() throws Exception {
        server = Emulator.serve();
        controller = Emulator.signedInAsAlice(server);
        // handleResult puts "New mail: " plus the server's count on the panel on screen, which is
        // the contact list once sign-in is accepted.
        Emulator.waitFor(() -> "New mail: 2".equals(Emulator.overlay(controller.contacts)));
        Emulator.press(Emulator.DOWN);
        bob = new Peer("bob", "banana");
        // The expected text is showRow's format: the ID, " - ", and statusText's "online" for a
        // status of 0.
        Emulator.waitFor(() -> "bob - online".equals(controller.contacts.getItem("bob").getText()));
    }

    @AfterClass
    public static void stop() throws IOException {
        bob.close();
        server.close();
    }

    private static String lastLine(MenuContainer panel) {
        return ((TextItem) panel.getItem(panel.getItemCount() - 1)).getText();
    }

    /**
     * Returns null before the contact's conversation is first opened and again after it is closed,
     * because Close clears owningPanel.
     */
    private static MenuContainer chat(String id) {
        return controller.contacts.getItem(id).owningPanel;
    }

    /**
     * Opens the compose box of the conversation on screen and returns the draft it starts with.
     */
    private static String compose() throws Exception {
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor(() -> Emulator.current() instanceof TextBox);
        return ((TextBox) Emulator.current()).getString();
    }

    /**
     * Waits until the contact list is the root panel, so the next step does not race the screen
     * change.
     */
    private static void back() throws Exception {
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(() -> Emulator.root() == controller.contacts);
    }

    @Test
    public void messagesGoBothWaysAndTheDraftIsKeptOrCleared() throws Exception {
        // Key 1 carries the sender, 5 the recipient and 14 the text; handleRecord brings bob's
        // conversation to the front and appends "bob: " plus the text.
        bob.send(6, "1", "bob", "5", "alice", "14", "hello alice");
        Emulator.waitFor(() -> chat("bob") != null && Emulator.root() == chat("bob"));
        Emulator.waitFor(() -> "bob: hello alice".equals(lastLine(chat("bob"))));

        compose();
        Emulator.type("hi bob", Command.OK);
        Attributes message = bob.read(6);
        assertEquals("alice", message.get("4", 0));
        assertEquals("hi bob", message.get("14", 0));
        assertEquals("alice: hi bob", lastLine(chat("bob")));
        assertSame(chat("bob"), Emulator.root());

        // sendMessage sets the row's draft to "", so the next compose box starts empty.
        assertEquals("", compose());
        Emulator.type("later", Command.BACK);
        // As the assertions show, leaving the box with Back keeps the typed draft, while Cancel
        // discards it.
        assertEquals("later", compose());
        Emulator.type("later", Command.CANCEL);
        assertEquals("", compose());
        Emulator.type("", Command.BACK);
        back();
    }

    @Test
    public void typingMarkIsSetClearedAndExpires() throws Exception {
        ToggleItem row = controller.contacts.getItem("bob");
        controller.openChat("bob");
        for (String code : new String[] {"1", "0", "1"}) {
            // handleTyping sets the mark only when key 13 is 1; a 0 clears it on the next showRow,
            // so the row and the caption change together.
            bob.send(75, "5", "alice", "49", "TYPING", "13", code, "14", " ");
            String mark = code.equals("1") ? " (typing)" : "";
            Emulator.waitFor(() -> ("bob - online" + mark).equals(row.getText()));
            assertEquals("bob" + mark, chat("bob").getCaption());
        }
        // This shortens the countdown from the 10 that handleTyping set, so the mark expires
        // inside the wait.
        row.countdown = 1;
        Emulator.waitFor(() -> "bob - online".equals(row.getText()) && "bob".equals(chat("bob").getCaption()));
        back();
    }

    @Test
    public void msgToIdOpensConversationsThatHashAndStarSwitchAndCloseDrops() throws Exception {
        controller.openChat("bob");
        back();
        int rows = controller.contacts.getItemCount();
        String selected = controller.contacts.getSelectedKey();
        // The test expects the blank ID to add no row and "Aaron" to appear as "aaron", so the row
        // count grows by exactly one.
        for (String id : new String[] {" ", "Aaron"}) {
            Emulator.press(Emulator.LEFT_SOFT);
            Emulator.choose("Msg to ID");
            Emulator.type(id, Command.OK);
        }
        Emulator.waitFor(() -> chat("aaron") != null && Emulator.root() == chat("aaron"));
        assertEquals(rows + 1, controller.contacts.getItemCount());
        assertEquals("aaron", chat("aaron").getCaption());
        // aaron's row goes before the selected one, which stays selected
        assertEquals("bob", selected);
        assertEquals(selected, controller.contacts.getSelectedKey());

        // aaron was opened last, so '#' wraps to the first open conversation
        Vector<?> open = AppController.getSessionItems(controller);
        ToggleItem first = (ToggleItem) open.elementAt(0);
        ToggleItem second = (ToggleItem) open.elementAt(1);
        back();
        Emulator.press('#');
        Emulator.waitFor(() -> Emulator.root() == first.owningPanel);
        back();
        Emulator.press('#');
        Emulator.waitFor(() -> Emulator.root() == second.owningPanel);
        back();
        Emulator.press('*');
        Emulator.waitFor(() -> Emulator.root() == first.owningPanel);

        // Close removes the active row from the open list and clears its panel, then shows the
        // contact list.
        Emulator.press(Emulator.FIRE);
        Emulator.choose("Close");
        Emulator.waitFor(() -> Emulator.root() == controller.contacts);
        assertNull(first.owningPanel);
        assertFalse(open.contains(first));
    }

    @Test
    public void modesFollowNewLinesAnchoredAtTheBottomOrNotWhenScrolledUp() throws Exception {
        controller.openChat("carol");
        AnchoredPanel panel = (AnchoredPanel) chat("carol");
        Emulator.press('#');
        assertEquals('Y', AppController.getMode(controller));
        Emulator.press('7');
        assertEquals('A', AppController.getMode(controller));
        // Forty lines overflow the view, so the scroll offset can be compared with contentHeight
        // minus viewHeight, the bottom position.
        for (int i = 0; i < 40; i++) {
            panel.insertItem(new TextItem("line " + i, true));
        }
        assertEquals(panel.contentHeight - panel.viewHeight, panel.scrollOffset);
        Emulator.press(Emulator.UP);
        int scrolled = panel.scrollOffset;
        panel.insertItem(new TextItem("more", true));
        // Once the view is scrolled up, a new line leaves the offset where it was instead of
        // pulling the view back to the bottom.
        assertEquals(scrolled, panel.scrollOffset);
        Emulator.press('*');
        Emulator.press('7');
        assertEquals('Y', AppController.getMode(controller));
        panel.insertItem(new TextItem("last", true));
        assertEquals(panel.contentHeight - panel.viewHeight, panel.scrollOffset);
        back();
    }

    @Test
    public void focusSkipsItemsWithoutACommandAndWraps() {
        MenuContainer menu = new MenuContainer();
        for (int i = 0; i < 3; i++) {
            TextItem item = new TextItem("item " + i);
            if (i != 1) {
                item.setActive(true);
            }
            menu.addItem(item);
        }
        menu.layout();
        // The expected focus shows that item 1, left inactive, is never focused, and that focus
        // wraps from the last active item to the first and back.
        int[] keys = {6, 6, 6, 1};
        int[] focus = {0, 2, 0, 2};
        for (int i = 0; i < keys.length; i++) {
            menu.handleKey(keys[i]);
            assertEquals(focus[i], menu.getFocusIndex());
        }
    }
}
