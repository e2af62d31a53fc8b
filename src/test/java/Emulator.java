import java.io.File;
import java.io.IOException;
import java.io.FileWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.Assert;

/**
 * Test helper: runs the MIDlet headless in MicroEmulator, presses keys and reads what is shown.
 */
final class Emulator {
    /**
     * Raw key codes for ScreenCanvas.keyPressed; digit keys are passed as their char, for example
     * '0'.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * Starts the MIDlet with a .jad that points it at localhost and the given ports.
     */
    static ScreenCanvas start(int... ports) throws Exception {
        StringBuilder list = new StringBuilder();
        for (int port : ports) {
            // Ports are comma-joined in the given order, so (4000, 5050) gives "4000,5050".
            // SignInTest relies on the first port being tried first.
            list.append(list.length() > 0 ? "," : "").append(port);
        }
        File jad = File.createTempFile("test", ".jad");
        jad.deleteOnExit();
        try (Writer out = new FileWriter(jad)) {
            out.write("MIDlet-1: Messenger, /i.png, YMTiny\nMIDlet-Name: Messenger\nMIDlet-Vendor: Test\n"
                    + "MIDlet-Version: 1.0.0\nServer-Host: localhost\nServer-Ports: " + list + "\n");
        }
        // The last argument names the MIDlet class from the MIDlet-1 line.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(), "YMTiny"});
        // Start-up is complete once the canvas exists, has a root panel and is the current
        // Displayable.
        waitFor(() -> ScreenCanvas.getInstance(null) != null && ScreenCanvas.getInstance(null).getRootPanel() != null
                && current() == ScreenCanvas.getInstance(null));
        return ScreenCanvas.getInstance(null);
    }

    /**
     * Starts the MIDlet against the server and signs in as alice, who has mail waiting.
     */
    static AppController signedInAsAlice(ChatServerStub server) throws Exception {
        start(server.getPort());
        AppController controller = controller();
        signIn("alice", "apple");
        waitFor(() -> root() == controller.contacts);
        return controller;
    }

    /**
     * Starts the stand-in server with the README's accounts on a free loopback port.
     */
    static ChatServerStub serve() throws IOException {
        // Port 0 lets the system pick a free port, which getPort reports.
        ChatServerStub server = new ChatServerStub(0, "stubs/accounts.txt");
        // The accept loop runs on its own thread until close() closes the listener.
        new Thread(server).start();
        return server;
    }

    /**
     * A loopback port that nothing listens on.
     */
    static int freePort() throws IOException {
        // Once the socket closes, the port is free and nothing listens on it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /**
     * Opens the top popup's item with the given label.
     */
    static void choose(String label) throws Exception {
        ScreenCanvas screen = ScreenCanvas.getInstance(null);
        waitFor(() -> screen.hasLayers());
        // layerStack is read by reflection, and the top popup is its last element.
        MenuContainer popup = (MenuContainer) ((Vector<?>) field(screen, "layerStack")).lastElement();
        // The label must be in the popup, or DOWN is pressed without end.
        while (!label.equals(((TextItem) popup.getItem(popup.getFocusIndex())).getText())) {
            press(DOWN);
        }
        press(FIRE);
    }

    static Displayable current() {
        return Display.getDisplay(org.microemu.MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static MenuContainer root() {
        return ScreenCanvas.getInstance(null).getRootPanel();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 checks 50 ms apart, which is about 10 seconds. The final check fails the test
        // with "timed out".
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Presses a key once the canvas is done with slides and redraws, which would drop it.
     */
    static void press(int key) throws Exception {
        ScreenCanvas screen = ScreenCanvas.getInstance(null);
        waitFor(() -> current() == screen && field(screen, "slideFromImage") == null
                && !(Boolean) field(screen, "needsFullRedraw"));
        screen.keyPressed(key);
    }

    /**
     * Types text into the TextBox on screen and presses its command of the given type; waits for
     * the box to close.
     */
    static void type(String text, int commandType) throws Exception {
        waitFor(() -> current() instanceof TextBox);
        TextBox box = (TextBox) current();
        box.setString(text);
        ((javax.microedition.lcdui.CommandListener) box).commandAction(new Command("", commandType, 1), box);
        waitFor(() -> current() != box);
    }

    /**
     * Edits the sign-in fields through their TextInputBoxes and presses Sign in.
     */
    static void signIn(String id, String password) throws Exception {
        waitFor(() -> root() == AppController.getStartPanel(controller()));
        for (int i = 0; i < 2; i++) {
            // A key press first takes down any overlay shown, such as an earlier error. DOWN is
            // pressed until no overlay shows and field i (0 the ID, 1 the password) has focus.
            while (root().overlayActive || root().getFocusIndex() != i) {
                press(DOWN);
            }
            press(FIRE);
            type(i == 0 ? id : password, Command.OK);
        }
        // The left soft key is Sign in.
        press(LEFT_SOFT);
    }

    /**
     * The text of the overlay on the panel, or null when none shows.
     */
    static String overlay(MenuContainer panel) {
        return panel.overlayActive ? ((ImageTextItem) field(panel, "overlay")).getText() : null;
    }

    static AppController controller() {
        return (AppController) field(org.microemu.MIDletBridge.getCurrentMIDlet(), "loader");
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField sees only one class's own fields, so the search walks up the
            // superclasses. It rethrows once Object has been searched.
            for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(owner);
                } catch (NoSuchFieldException e) {
                    if (type.getSuperclass() == null) {
                        throw e;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // Unchecked, so the lambdas passed to waitFor need not declare exceptions.
            throw new AssertionError(e);
        }
    }
}
