/*
 * Checks sign-in against two servers: the local chat server, and a socket the test answers itself
 * on the first configured port, which normally refuses. All tests share the app, which starts
 * once. They run in name order, so signsIn... (which exits the app) comes last. The tests exercise
 * the seed and MD5-crypt handshake, wrong passwords and unknown IDs, cancelling an unanswered
 * attempt, and signing out and exiting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignInTest {
    private static ChatServerStub server;
    /**
     * A port with no listener when the app starts. A test can later bind it to catch the app's
     * first connection attempt before the fallback to the server.
     */
    private static int refused;
    private static AppController controller;

    @BeforeClass
    public static void start() throws Exception {
        server = Emulator.serve();
        refused = Emulator.freePort();
        // The first configured port refuses, so every sign-in goes through TcpConnection's next port.
        Emulator.start(refused, server.getPort());
        controller = Emulator.controller();
    }

    @AfterClass
    public static void stop() throws IOException {
        server.close();
    }

    @Test
    public void answersTheSeedWithTheMd5CryptOfThePassword() throws Exception {
        // openssl passwd -1 -salt saltsalt password
        byte[] crypt = "$1$saltsalt$qjXMvbEw8oaL.CzflDtaK/".getBytes(StandardCharsets.US_ASCII);
        // The expected response is standard Base64 of the MD5 of the crypt string, with "+", "/"
        // and "=" swapped for ".", "_" and "-".
        String expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(crypt))
                .replace('+', '.').replace('/', '_').replace('=', '-');
        // With a listener on the first port, Session connects here rather than to the server;
        // connect runs on its own thread because this thread plays the server.
        try (ServerSocket fake = new ServerSocket(refused, 1, InetAddress.getLoopbackAddress())) {
            Session session = new Session();
            new Thread(() -> {
                try {
                    session.connect("user", "password");
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }).start();
            Socket socket = fake.accept();
            YmsgInputStream in = new YmsgInputStream(socket.getInputStream());
            Attributes auth = in.readPacket();
            assertEquals(87, auth.kind);
            assertEquals("user", auth.get("1", 0));
            // The reply carries seed "saltsalt" and session 7; the answer must echo 7 as its
            // sequence.
            ChatServerStub.write(new DataOutputStream(socket.getOutputStream()), 87, 0, 7, "1", "user", "94", "saltsalt");
            Attributes response = in.readPacket();
            assertEquals(84, response.kind);
            assertEquals(expected, response.get("6", 0));
            assertEquals(7, response.sequence);
            session.disconnect();
        }
    }

    @Test
    public void refusesAWrongPasswordAndAnUnknownId() throws Exception {
        // The server answers a wrong password with key 66 = "13" and an unknown ID with 66 = "3";
        // after either, input must be unlocked and the sign-in screen stays on top.
        Emulator.signIn("alice", "pear");
        Emulator.waitFor(() -> "Wrong password".equals(Emulator.overlay(controller.authScreen)));
        assertFalse(controller.screen.isInputLocked());
        Emulator.signIn("zed", "apple");
        Emulator.waitFor(() -> "Unknown ID".equals(Emulator.overlay(controller.authScreen)));
        assertSame(controller.authScreen, Emulator.root());
    }

    @Test
    public void cancelDropsAnAttemptTheServerDoesNotAnswer() throws Exception {
        // This listener accepts but never replies, so the attempt hangs on "Authenticating..."
        // with input locked until the right soft key cancels it.
        try (ServerSocket fake = new ServerSocket(refused, 1, InetAddress.getLoopbackAddress())) {
            Emulator.signIn("alice", "apple");
            Socket socket = fake.accept();
            Emulator.waitFor(() -> "Authenticating...".equals(Emulator.overlay(controller.authScreen)));
            assertTrue(controller.screen.isInputLocked());
            Emulator.press(Emulator.RIGHT_SOFT);
            // Reading to end of stream shows that the app closed the connection; the timeout keeps
            // the test from hanging if it never does.
            socket.setSoTimeout(10000);
            while (socket.getInputStream().read() != -1) {
                // the AUTH packet, then the end of the dropped connection
            }
            assertFalse(controller.screen.isInputLocked());
            assertNull(Emulator.overlay(controller.authScreen));
        }
    }

    @Test
    public void signsInAndOutAndExitSignsOutFirst() throws Exception {
        Emulator.signIn("bob", "banana");
        // Waits for the server to list bob as online as well as for the contacts panel, so the
        // sign-out that follows is seen on both sides.
        Emulator.waitFor(() -> Emulator.root() == controller.contacts && server.isOnline("bob"));
        assertEquals("bob", controller.contacts.getCaption());
        assertEquals(2, controller.contacts.getItemCount());
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.choose("Sign out");
        Emulator.waitFor(() -> Emulator.root() == controller.authScreen && !server.isOnline("bob"));
        // Signing out must clear every contact row.
        assertEquals(0, controller.contacts.getItemCount());

        Emulator.signIn("bob", "banana");
        Emulator.waitFor(() -> Emulator.root() == controller.contacts && server.isOnline("bob"));
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.choose("Exit");
        // Exit must sign bob out on the server and also close the canvas.
        Emulator.waitFor(() -> !server.isOnline("bob") && ScreenCanvas.getInstance(null) == null);
    }
}
