/*
 * Starts the app with a port nothing listens on. The test checks the first panel and the two field
 * editors (the second uses a password box), then checks that sign-in fails and that the app can
 * still close.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsOnTheSignInPanelWhoseFieldsTakeTextAndExitCloses() throws Exception {
        // Nothing listens on this port, so the sign-in below fails with "Connection failed".
        ScreenCanvas screen = Emulator.start(Emulator.freePort());
        javax.microedition.midlet.MIDlet midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        MenuContainer panel = screen.getRootPanel();
        assertSame(AppController.getStartPanel(Emulator.controller()), panel);
        assertSame(screen, Emulator.current());
        assertEquals(2, panel.getItemCount());
        assertEquals(0, panel.getFocusIndex());
        // the loading screen paints with neither title nor icon set
        new LoadingCanvas().paint(javax.microedition.lcdui.Image.createImage(10, 10).getGraphics());

        Emulator.press(Emulator.FIRE);
        Emulator.type("alice", Command.OK);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> Emulator.current() instanceof TextBox);
        // The second field opens its editor as a password box.
        assertEquals(TextField.PASSWORD, ((TextBox) Emulator.current()).getConstraints());
        Emulator.type("apple", Command.OK);
        assertEquals("alice", ((ImageTextItem) panel.getItem(0)).getText());
        assertEquals("apple", ((ImageTextItem) panel.getItem(1)).getText());

        // no server listens on the configured port
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitFor(() -> "Connection failed".equals(Emulator.overlay(panel)));
        // The test expects the second right soft key press, made after the failure overlay, to
        // close the app fully, leaving no canvas instance and no MIDlet context.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitFor(() -> ScreenCanvas.getInstance(null) == null);
        Emulator.waitFor(() -> org.microemu.MIDletBridge.getMIDletContext(midlet) == null);
    }
}
