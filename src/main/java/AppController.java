import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Builds the screens, handles their commands and shows the Session's events: the sign-in panel,
 * the contact list and one conversation panel per contact.
 */
public class AppController implements Runnable {
    /**
     * Appended to both the row text and the conversation caption while the contact is typing.
     */
    private static final String TYPING = " (typing)";

    Session session = new Session();
    ScreenCanvas screen;
    ChannelMenu contacts;
    MenuContainer authScreen;
    private MIDlet midlet;
    private ImageTextItem idField;
    private ImageTextItem passwordField;
    private ScrollableList mainMenu;
    private ScrollableList chatMenu;
    private Command signIn = new Command("Sign in", Command.SCREEN, 1);
    private Command cancel = new Command("Cancel", Command.CANCEL, 1);
    private Command exit = new Command("Exit", Command.BACK, 1);
    private Command menu = new Command("Menu", Command.SCREEN, 1);
    private Command msgTo = new Command("Msg to ID", Command.ITEM, 1);
    private Command status = new Command("Status", Command.ITEM, 1);
    private Command busyStatus = new Command("Busy status", Command.ITEM, 1);
    private Command signOut = new Command("Sign out", Command.ITEM, 1);
    private Command write = new Command("Write", Command.SCREEN, 1);
    private Command close = new Command("Close", Command.ITEM, 1);
    private Command back = new Command("Back", Command.BACK, 1);
    /**
     * The rows of the open conversations, in the order they were opened.
     */
    private Vector sessionItems = new Vector();
    /**
     * Each contact's status text, by row title.
     */
    private Hashtable statuses = new Hashtable();
    /**
     * The row of the conversation last shown.
     */
    private ToggleItem active;
    private String userId;
    /**
     * Either 'A' or 'Y'; cycleMode swaps them and setMode(true) picks 'Y'.
     */
    private char mode = 'A';
    private int inputConstraints = TextField.ANY;
    private boolean connecting;
    private boolean signingOut;

    public AppController(MIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Reads the server settings, starts the canvas with its skin and shows the sign-in panel.
     */
    public final void start() {
        ServerConfig.load(midlet);
        screen = ScreenCanvas.getInstance(Display.getDisplay(midlet));
        try {
            screen.setSkinImage(Image.createImage("/s.png"));
        } catch (IOException ignored) {
        }
        screen.startRendering();
        authScreen = new MenuContainer();
        idField = addField("ID", TextField.ANY);
        passwordField = addField("Password", TextField.PASSWORD);
        authScreen.setCommand(signIn);
        authScreen.setCommand(exit);
        authScreen.setCommand(cancel);
        authScreen.setController(this);
        contacts = new ChannelMenu(this, null);
        contacts.setCommand(menu);
        contacts.setController(this);
        mainMenu = popup(new Command[] {msgTo, status, busyStatus, signOut, exit});
        chatMenu = popup(new Command[] {write, close});
        screen.showPanel(authScreen);
    }

    /**
     * Signs out if signed in and stops the canvas.
     */
    public final void stop() {
        session.setListener(null);
        session.disconnect();
        screen.dispose();
    }

    /**
     * Opens the connection for a sign-in; runs on its own thread.
     */
    public final void run() {
        // Kept in a local because a new sign-in replaces the session field, so this thread only
        // ever acts on the session it opened.
        Session attempt = session;
        try {
            attempt.connect(userId, passwordField.getText());
        } catch (IOException e) {
            // A cancelled attempt has no listener, so a failure after Cancel stays silent.
            if (Session.getController(attempt) != null) {
                endSession("Connection failed");
            }
            return;
        }
        // A Cancel while the connection was opening has left the attempt without a listener.
        if (Session.getController(attempt) == null) {
            // Cancel's own disconnect ran before the connection existed, so the attempt closes
            // itself here.
            attempt.disconnect();
        }
    }

    final void onCommand(Command command, Item item) {
        // Any open popup menu is closed first, since its items deliver their commands here too.
        screen.popLayer();
        if (command == signIn) {
            // IDs are compared trimmed and in lower case.
            userId = idField.getText().trim().toLowerCase();
            statuses.clear();
            // Each sign-in gets a fresh Session, so a thread still holding an earlier one cannot
            // touch this attempt.
            session = new Session();
            session.setListener(this);
            connecting = true;
            // Input stays locked until refresh or endSession unlocks it.
            screen.setInputLocked(true);
            showProgress("Connecting...", authScreen);
            new AuthThread(this, 0).start();
            // The connection opens on this controller's run thread, off the event thread.
            new Thread(this).start();
        } else if (command == cancel) {
            endSession(null);
        } else if (command == exit) {
            stop();
            midlet.notifyDestroyed();
        } else if (command == menu) {
            openMenu(session, mainMenu);
        } else if (command == msgTo) {
            screen.show(new MessageEditBox(this, null));
        } else if (command == status || command == busyStatus) {
            screen.show(new NameInputBox(this, command == busyStatus));
        } else if (command == signOut) {
            new SignOutThread(this, null).start();
        } else if (command == write) {
            screen.show(new MessageEditBox(this, active.title));
        } else if (command == close) {
            // With the panel dropped, the next openChat for this contact starts an empty
            // conversation; with active null, getActivePanel returns null.
            sessionItems.removeElement(active);
            active.owningPanel = null;
            active = null;
            show(contacts);
        } else if (command == back) {
            show(contacts);
        }
    }

    final void showProgress(String text, MenuContainer panel) {
        panel.showOverlay(text, null, 0);
    }

    /**
     * Shows id's conversation, making it if new, and makes it the active one.
     */
    final void openChat(String id) {
        ToggleItem row = contacts.getItem(id);
        // The panel is built once and the row joins sessionItems once, which keeps sessionItems in
        // opening order.
        if (row.owningPanel == null) {
            row.owningPanel = new AnchoredPanel(this, null);
            row.owningPanel.setCommand(write);
            row.owningPanel.setCommand(back);
            row.owningPanel.setController(this);
            sessionItems.addElement(row);
        }
        // Set before showing, so getActivePanel and Write see the new conversation.
        active = row;
        showRow(row);
        show(row.owningPanel);
    }

    final void openMenu(Session session, ScrollableList menu) {
        // Laid out first so getHeight is current.
        menu.layout();
        // Sits the menu on the bottom bar: a screen of 320, a bar of 20 and a menu of 60 give a
        // top of 240.
        menu.setTop(screen.getHeight() - ScreenCanvas.getBottomBarHeight() - menu.getHeight());
        screen.pushLayer(menu);
    }

    /**
     * Sends, adds the line to the conversation, clears the draft and shows the conversation.
     */
    final void sendMessage(String to, String text) {
        try {
            session.sendMessage(to, text);
            ToggleItem row = contacts.getItem(to);
            // The draft is cleared only when the send has not thrown; on failure it stays for
            // another try.
            row.draft = "";
            openChat(row.title);
            row.owningPanel.insertItem(new TextItem(userId + ": " + text, true));
        } catch (Exception e) {
            // the connection is gone; handleClose reports it
        }
        // Runs on failure too, to bring the canvas back after the edit box.
        showScreen();
    }

    /**
     * Puts the canvas back on the display with the panel it shows.
     */
    final void showScreen() {
        screen.refreshPanel();
    }

    /**
     * The connection has closed.
     */
    final void handleClose() {
        // While signing out the close is expected and is not reported.
        if (!signingOut) {
            endSession("Connection lost");
        }
    }

    final void handleItemGroup(ItemGroup group) {
        UserRecord[] users = group.getItems();
        for (int i = 0; i < users.length; i++) {
            ToggleItem row = contacts.getItem(users[i].getName());
            // Keyed by the row title, as showRow looks it up.
            statuses.put(row.title, statusText(users[i]));
            showRow(row);
        }
    }

    /**
     * An incoming message goes to the sender's conversation, which comes to the front.
     */
    final void handleRecord(Record message) {
        ToggleItem row = contacts.getItem(message.getLabel());
        // Brings the sender's conversation to the front even when another one is on screen.
        openChat(row.title);
        row.owningPanel.insertItem(new TextItem(row.title + ": " + message.getText(), true));
    }

    /**
     * New mail: the count on the panel on screen.
     */
    final void handleResult(ResultCode mail) {
        screen.getRootPanel().showOverlay("New mail: " + mail.getCode(), null, 0);
    }

    final void handleTyping(TypingEvent event) {
        if (event.isTyping()) {
            ToggleItem row = contacts.getItem(event.getLabel());
            boolean counting = row.typing;
            // Code 1 sets the mark and any other code clears it.
            row.typing = event.getCode() == 1;
            if (row.typing) {
                // Every typing event restarts the countdown from 10; a new CountdownThread starts
                // only when the mark was not already set.
                row.countdown = 10;
                if (!counting) {
                    new CountdownThread(this, row.title).start();
                }
            }
            showRow(row);
        }
    }

    /**
     * The server has accepted the sign-in: the contact list goes on screen.
     */
    final void refresh() {
        // Cleared first, so later alerts show as overlays instead of ending the session.
        connecting = false;
        authScreen.hideOverlay();
        contacts.hideOverlay();
        contacts.setCaption(userId);
        screen.setInputLocked(false);
        show(contacts);
    }

    /**
     * The server has ended this sign-in.
     */
    final void handleNotice(Record notice) {
        endSession(notice.getText());
    }

    /**
     * A refused sign-in ends the attempt; any other alert shows on the panel on screen.
     */
    final void handleAlert(Record alert) {
        if (connecting) {
            endSession(alert.getText());
        } else {
            screen.getRootPanel().showOverlay(alert.getText(), null, 0);
        }
    }

    static void addContact(AppController owner, String id) {
        owner.showRow(owner.contacts.getItem(id));
    }

    static void countdownExpired(AppController owner, ToggleItem item) {
        owner.showRow(item);
    }

    static void cycleMode(AppController owner) {
        owner.mode = owner.mode == 'Y' ? 'A' : 'Y';
    }

    static void setMode(AppController owner, boolean follow) {
        owner.mode = follow ? 'Y' : 'A';
    }

    static char getMode(AppController owner) {
        return owner.mode;
    }

    static AnchoredPanel getActivePanel(AppController owner) {
        // Null when no conversation is open or the active one was closed.
        return owner.active == null ? null : owner.active.owningPanel;
    }

    static ScrollableList getCurrentMenu(AppController owner) {
        return owner.chatMenu;
    }

    static int getInputConstraints(AppController owner) {
        return owner.inputConstraints;
    }

    static void setInputConstraints(AppController owner, int constraints) {
        owner.inputConstraints = constraints;
    }

    static Vector getSessionItems(AppController owner) {
        return owner.sessionItems;
    }

    static MenuContainer getStartPanel(AppController owner) {
        return owner.authScreen;
    }

    static boolean isConnecting(AppController owner) {
        return owner.connecting;
    }

    static boolean isSessionActive(AppController owner) {
        // The connection is cleared when reading ends, so this is false after a drop.
        return Session.getConnection(owner.session) != null;
    }

    static void setSigningOut(AppController owner, boolean signingOut) {
        owner.signingOut = signingOut;
    }

    /**
     * Compose to the contact selected in the list.
     */
    static void openInput(AppController owner) {
        String id = owner.contacts.getSelectedKey();
        if (id != null) {
            owner.screen.show(new MessageEditBox(owner, id));
        }
    }

    /**
     * Shows the next or previous open conversation after the active one.
     */
    static void switchChannel(AppController owner, boolean forward) {
        int count = owner.sessionItems.size();
        if (count > 0) {
            int index = owner.sessionItems.indexOf(owner.active);
            // With 3 open, forward from index 2 gives 0 and backward from 0 gives 2. When the
            // active row is not in the list (index -1), forward gives 0 and backward gives the
            // last.
            index = forward ? (index + 1) % count : (index <= 0 ? count : index) - 1;
            owner.openChat(((ToggleItem) owner.sessionItems.elementAt(index)).title);
        }
    }

    /**
     * Drops the session and returns to the sign-in panel, with the reason when there is one.
     */
    private void endSession(String reason) {
        connecting = false;
        // The listener goes first, so the closing connection's events no longer reach this
        // controller and run() sees the attempt as cancelled.
        session.setListener(null);
        session.disconnect();
        contacts.clearItems();
        sessionItems.removeAllElements();
        screen.setInputLocked(false);
        show(authScreen);
        if (reason != null) {
            // A null reason, as from Cancel, returns to the sign-in panel without an overlay.
            authScreen.showOverlay(reason, null, 0);
        }
    }

    /**
     * A row shows the contact's ID and status, and the typing mark; so does its conversation's
     * caption.
     */
    private void showRow(ToggleItem row) {
        String text = (String) statuses.get(row.title);
        String mark = row.typing ? TYPING : "";
        // For example "bob - online (typing)"; a contact with no known status reads as offline.
        row.setText(row.title + " - " + (text == null ? "offline" : text) + mark);
        contacts.refreshItem(row);
        if (row.owningPanel != null) {
            // The caption carries only the ID and the typing mark.
            row.owningPanel.setCaption(row.title + mark);
        }
    }

    private static String statusText(UserRecord user) {
        long status = user.getStatus();
        // 0 is online, 99 is a custom message with an optional busy mark, OFFLINE is offline, and
        // any other value is away.
        if (status == 0) {
            return "online";
        }
        if (status == 99) {
            return user.getMessage() + (user.isBusy() ? " (busy)" : "");
        }
        return status == Session.OFFLINE ? "offline" : "away";
    }

    private void show(MenuContainer panel) {
        // A panel already on screen is not shown again.
        if (screen.getRootPanel() != panel) {
            screen.showPanel(panel);
        }
    }

    private ImageTextItem addField(String label, int flags) {
        ImageTextItem field = new ImageTextItem("");
        field.setSecondaryText(label, null, -1, -1);
        field.showCheckbox(true);
        field.setFlags(flags);
        authScreen.addItem(field);
        return field;
    }

    private ScrollableList popup(Command[] commands) {
        ScrollableList list = new ScrollableList();
        for (int i = 0; i < commands.length; i++) {
            TextItem item = new TextItem(commands[i].getLabel());
            // Each item carries its command and reports to this controller, so picking it lands in
            // onCommand; setActive makes it focusable.
            item.setCommand(commands[i]);
            item.setController(this);
            item.setActive(true);
            list.addItem(item);
        }
        return list;
    }
}
