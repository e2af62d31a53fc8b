import java.io.IOException;
import java.util.Vector;

/**
 * The protocol client behind one sign-in: opens the connection, answers the server's packets and
 * hands what they carry to the controller as records, one CommandThread at a time.
 */
final class Session {
    /**
     * The status of a contact who is not signed in, as UserRecord starts with.
     */
    static final long OFFLINE = 0x5A55AA56L;

    private AppController controller;
    private TcpConnection connection;
    private RefreshThread refresher;
    private RecordCache users = new RecordCache();
    private Vector groups = new Vector();
    private String userId;
    private String password;
    private String customMessage;
    private long sequence;
    /**
     * 0 not signed in, 1 authenticating, 2 signed in.
     */
    private int state;
    /**
     * Counts handled packets; hasChanged compares a snapshot of this count with the last one
     * shown.
     */
    private int handled;
    private int shown;

    static AppController getController(Session session) {
        return session.controller;
    }

    static TcpConnection getConnection(Session session) {
        return session.connection;
    }

    static void setSequence(Session session, long sequence) {
        session.sequence = sequence;
    }

    static void packetHandled(Session session) {
        session.handled++;
    }

    /**
     * Called by InputThread when reading has ended.
     */
    static void disconnected(Session session) {
        session.connection = null;
        session.state = 0;
        session.refresher.stopped = true;
    }

    static int getSnapshot(Session session) {
        return session.handled;
    }

    /**
     * True once for each new snapshot.
     */
    static boolean hasChanged(Session session, int snapshot) {
        boolean changed = snapshot != session.shown;
        // With shown at 4, a snapshot of 5 gives true, then 5 again gives false.
        session.shown = snapshot;
        return changed;
    }

    /**
     * Hands a server error to the controller as an alert with the server's text (key 16), or with
     * the given text when the packet has none.
     */
    static void handleError(Session session, Attributes packet, String text) {
        String message = packet.get("16", 0);
        if (message == null) {
            message = text;
        }
        // With neither key 16 nor fallback text, nothing is posted.
        if (message != null) {
            session.post(new NamedItem(session, message, packet.kind), 3843);
        }
    }

    /**
     * Opens the connection to the configured server, starts reading and asks to sign in.
     */
    final void connect(String id, String password) throws IOException {
        this.userId = id;
        // Kept for handleAuth, which answers the server's seed later.
        this.password = password;
        connection = new TcpConnection();
        connection.start();
        refresher = new RefreshThread(this);
        new InputThread(this);
        // Set before the sign-in request goes out.
        state = 1;
        Utf8Buffer auth = new Utf8Buffer();
        auth.writePair("1", id);
        send(auth, 87);
    }

    /**
     * Tells the server when signed in, then closes the connection; InputThread sees it close.
     */
    final void disconnect() {
        // Read before the reset, so the sign-off packet goes only from the signed-in state.
        boolean signedIn = state == 2;
        state = 0;
        // Any failure, including a connection that was never opened, is swallowed, so sign-out and
        // exit carry on.
        try {
            if (signedIn) {
                send(new Utf8Buffer(), 2);
            }
            connection.stop();
        } catch (Exception e) {
        }
    }

    final void setListener(AppController controller) {
        this.controller = controller;
    }

    final int getState() {
        return state;
    }

    final String getCustomMessage() {
        return customMessage;
    }

    final void setCustomMessage(String message, boolean busy) throws IOException {
        customMessage = message;
        Utf8Buffer status = new Utf8Buffer();
        status.writePair("10", "99");
        status.writePair("19", message);
        status.writePair("47", busy ? "1" : "0");
        send(status, 3);
    }

    final void sendMessage(String to, String text) throws IOException {
        Utf8Buffer message = new Utf8Buffer();
        message.writePair("1", userId);
        message.writePair("5", to);
        message.writePair("14", text);
        send(message, 6);
    }

    final void refreshDisplay() {
        // Read once into a local, as another thread may clear the listener between the check and
        // the call.
        AppController listener = controller;
        if (listener != null) {
            listener.screen.requestRedraw();
        }
    }

    /**
     * Answers the server's seed with the MD5-crypt of the password.
     */
    final void handleAuth(Attributes packet) throws IOException {
        // Key 94 carries the seed, used as the "$1$...$" salt of MD5-crypt.
        byte[] crypt = UrlBase64Codec.transformToBytes(password, "$1$" + packet.get("94", 0) + "$");
        Utf8Buffer response = new Utf8Buffer();
        response.writePair("0", userId);
        response.writePair("6", UrlBase64Codec.base64Encode(UrlBase64Codec.md5Digest(crypt)));
        response.writePair("1", userId);
        send(response, 84);
    }

    /**
     * A refusal (status -1) becomes an alert with its reason.
     */
    final void handleAuthResponse(Attributes packet) {
        if (packet.status == -1) {
            String code = packet.get("66", 0);
            String reason = "Sign-in refused: " + code;
            // Codes 3 and 13 get readable text; any other code is shown as it came.
            if ("3".equals(code)) {
                reason = "Unknown ID";
            } else if ("13".equals(code)) {
                reason = "Wrong password";
            }
            post(new NamedItem(this, reason, packet.kind), 3843);
        }
    }

    /**
     * The buddy list, sent once the server accepts: one group a line, "Group:id,id".
     */
    final void handleList(Attributes packet) {
        // The list arrives once the server accepts, so from here disconnect sends the sign-off.
        state = 2;
        Vector members = new Vector();
        try {
            // For example "Friends:bob,carol\nWork:dave" gives two groups. A line without a colon,
            // or a missing key 87, ends in BadPacketException. A contact in two groups is one
            // cached record listed twice in members.
            Tokenizer lines = new Tokenizer(packet.get("87", 0), "\n");
            String line;
            while ((line = lines.nextToken()) != null) {
                int colon = line.indexOf(':');
                ObjectGroup group = new ObjectGroup(line.substring(0, colon));
                Tokenizer ids = new Tokenizer(line.substring(colon + 1), ",");
                String id;
                while ((id = ids.nextToken()) != null) {
                    UserRecord user = users.getOrCreateRecord(id);
                    group.add(user);
                    members.addElement(user);
                }
                groups.addElement(group);
            }
        } catch (RuntimeException e) {
            throw new BadPacketException("LIST", false, e);
        }
        // The contacts are posted before code 85, so their rows exist first.
        post(toGroup(members), 3);
        post(new Record(this), 85);
    }

    final void handleLogon(Attributes packet) {
        postStatuses(packet, 0);
    }

    /**
     * Status -1 means the server ended this sign-in; otherwise a contact left.
     */
    final void handleLogoff(Attributes packet) {
        if (packet.status == -1) {
            post(new NamedItem(this, "Signed in elsewhere", packet.kind), 3841);
        } else {
            // Departing contacts without a status of their own get OFFLINE.
            postStatuses(packet, OFFLINE);
        }
    }

    final void handleStatus(Attributes packet) {
        postStatuses(packet, 0);
    }

    final void handleUserStatus(Attributes packet) {
        postStatuses(packet, 0);
    }

    final void handleMessage(Attributes packet) {
        try {
            post(new Record(this, packet.get("5", 0), packet.get("4", 0), packet.get("14", 0), packet.get("15", 0)), 6);
        } catch (NumberFormatException e) {
            throw new BadPacketException("MESSAGE", false, e);
        }
    }

    final void handleNotify(Attributes packet) {
        try {
            post(new TypingEvent(this, packet.get("5", 0), packet.get("4", 0), packet.get("14", 0), packet.get("49", 0), packet.get("13", 0)), 75);
        } catch (NumberFormatException e) {
            throw new BadPacketException("NOTIFY", false, e);
        }
    }

    final void handleNewMail(Attributes packet) {
        try {
            post(new ResultCode(this, packet.get("9", 0)), 11);
        } catch (NumberFormatException e) {
            throw new BadPacketException("NEWMAIL", false, e);
        }
    }

    /**
     * Updates each contact the packet names (key 7, with its status 10, message 19 and busy flag
     * 47) and hands them on as one ItemGroup; a contact without a status gets the given one.
     */
    private void postStatuses(Attributes packet, long status) {
        Vector changed = new Vector();
        try {
            String id;
            // Walks the repeated key 7 entries until one is missing.
            for (int i = 0; (id = packet.get("7", i)) != null; i++) {
                String value = packet.getIn("7", "10", i);
                UserRecord user = users.getOrCreateRecord(id);
                user.update(id, value == null ? status : Long.parseLong(value), false, false);
                // The message and busy flag are read only for a custom-message status.
                if (user.getStatus() == 99) {
                    user.setMessage(packet.getIn("7", "19", i), packet.getIn("7", "47", i));
                }
                changed.addElement(user);
            }
        } catch (RuntimeException e) {
            // Any parse failure is reported under the packet's kind.
            throw new BadPacketException(String.valueOf(packet.kind), false, e);
        }
        post(toGroup(changed), 3);
    }

    private ItemGroup toGroup(Vector records) {
        ItemGroup group = new ItemGroup(this, records.size());
        for (int i = 0; i < records.size(); i++) {
            group.setItem(i, (UserRecord) records.elementAt(i));
        }
        return group;
    }

    /**
     * Runs the controller's handler and waits for it, so events keep the order of the packets.
     */
    private void post(Record record, int code) {
        CommandThread command = new CommandThread(this);
        command.dispatch(record, code);
        try {
            // An interrupted wait is swallowed, and the next post may then start before this one
            // ends.
            command.join();
        } catch (InterruptedException e) {
        }
    }

    private void send(Utf8Buffer body, int code) throws IOException {
        // Every packet carries the latest sequence set through setSequence.
        connection.apply(body, code, 0, sequence);
    }
}
