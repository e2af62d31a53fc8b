// Stand-in for the chat server, which cannot be had here: it signs in the accounts of a file,
// sends their buddy lists, statuses and mail counts, and relays messages and typing between them.
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Usage: ChatServerStub PORT ACCOUNTS. Each line of the accounts file is an account:
 * "ID PASSWORD MAILCOUNT Group:id,id Group:id ..."; lines starting with # are comments.
 */
public final class ChatServerStub implements Runnable {
    private final ServerSocket listener;
    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, Client> online = new HashMap<>();
    private final Random random = new Random();

    public static void main(String[] args) throws IOException {
        ChatServerStub server = new ChatServerStub(Integer.parseInt(args[0]), args[1]);
        System.out.println("Listening on port " + server.getPort());
        server.run();
    }

    ChatServerStub(int port, String accountsFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(accountsFile), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length >= 3 && !fields[0].startsWith("#")) {
                accounts.put(fields[0], fields);
            }
        }
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    int getPort() {
        return listener.getLocalPort();
    }

    void close() throws IOException {
        listener.close();
    }

    synchronized boolean isOnline(String id) {
        return online.containsKey(id);
    }

    public void run() {
        try {
            while (true) {
                new Thread(new Client(listener.accept())).start();
            }
        } catch (IOException closed) {
            // the listener was closed
        }
    }

    /**
     * True when the account id lists buddy in one of its groups.
     */
    private boolean lists(String id, String buddy) {
        String[] account = accounts.get(id);
        for (int i = 3; i < account.length; i++) {
            String members = "," + account[i].substring(account[i].indexOf(':') + 1) + ",";
            if (members.contains("," + buddy + ",")) {
                return true;
            }
        }
        return false;
    }

    private final class Client implements Runnable {
        private final Socket socket;
        private final DataOutputStream out;
        private final int sessionId = random.nextInt(0x7FFFFFFF);
        private String id;
        private String seed;
        private boolean signedIn;
        private String status = "0";
        private String message = "";
        private String busy = "0";

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        public void run() {
            try {
                YmsgInputStream in = new YmsgInputStream(socket.getInputStream());
                Attributes packet;
                while ((packet = in.readPacket()) != null && handle(packet)) {
                    // each packet is handled in turn
                }
            } catch (IOException e) {
                // the connection ended
            }
            leave();
        }

        /**
         * Returns false when the connection should close.
         */
        private boolean handle(Attributes packet) throws IOException {
            // Only kinds 87, 84, 2, 3, 6 and 75 get handled here; any other kind is read and
            // silently ignored, so a client feature that needs a server reply to another kind
            // cannot be exercised against this code.
            if (packet.kind == 87) {
                id = packet.get("1", 0);
                seed = Integer.toString(random.nextInt(0x7FFFFFFF), 36);
                send(87, 0, "1", id, "94", seed);
            } else if (packet.kind == 84) {
                return signIn(packet.get("6", 0));
            } else if (packet.kind == 2) {
                return false;
            } else if (signedIn && packet.kind == 3) {
                status = packet.get("10", 0);
                message = packet.get("19", 0);
                busy = packet.get("47", 0);
                tellWatchers(198, statusPairs());
            } else if (signedIn && (packet.kind == 6 || packet.kind == 75)) {
                relay(packet);
            }
            return true;
        }

        private boolean signIn(String response) throws IOException {
            String[] account = accounts.get(id);
            if (account == null) {
                send(84, -1, "66", "3");
                return false;
            }
            byte[] crypt = UrlBase64Codec.transformToBytes(account[1], "$1$" + seed + "$");
            if (!UrlBase64Codec.base64Encode(UrlBase64Codec.md5Digest(crypt)).equals(response)) {
                send(84, -1, "66", "13");
                return false;
            }
            Client previous;
            List<String> logon = new ArrayList<>(Arrays.asList("0", id));
            synchronized (ChatServerStub.this) {
                previous = online.put(id, this);
                signedIn = true;
                for (Client other : online.values()) {
                    if (other != this && lists(id, other.id)) {
                        logon.addAll(Arrays.asList(other.statusPairs()));
                    }
                }
            }
            if (previous != null) {
                previous.signedIn = false;
                previous.send(2, -1);
                previous.socket.close();
            }
            StringBuilder list = new StringBuilder();
            for (int i = 3; i < account.length; i++) {
                list.append(list.length() > 0 ? "\n" : "").append(account[i]);
            }
            send(85, 0, "87", list.toString());
            send(1, 0, logon.toArray(new String[0]));
            if (!account[2].equals("0")) {
                send(11, 0, "9", account[2]);
            }
            tellWatchers(1, statusPairs());
            return true;
        }

        private void relay(Attributes packet) throws IOException {
            String to = packet.get("5", 0);
            Client recipient;
            synchronized (ChatServerStub.this) {
                recipient = online.get(to);
            }
            if (!accounts.containsKey(to)) {
                send(packet.kind, -1, "16", "No such ID: " + to);
            } else if (recipient != null && packet.kind == 6) {
                String seconds = Long.toString(System.currentTimeMillis() / 1000);
                recipient.send(6, 0, "4", id, "5", to, "14", packet.get("14", 0), "15", seconds);
            } else if (recipient != null) {
                recipient.send(75, 0, "4", id, "5", to, "49", packet.get("49", 0), "13", packet.get("13", 0), "14", " ");
            }
        }

        private void leave() {
            synchronized (ChatServerStub.this) {
                if (!signedIn || online.get(id) != this) {
                    return;
                }
                online.remove(id);
                signedIn = false;
            }
            tellWatchers(2, new String[] {"7", id});
        }

        private String[] statusPairs() {
            if (status.equals("99")) {
                return new String[] {"7", id, "10", status, "19", message, "47", busy};
            }
            return new String[] {"7", id, "10", status};
        }

        /**
         * Sends a packet to every signed-in user who lists this one.
         */
        private void tellWatchers(int kind, String[] pairs) {
            Client[] clients;
            synchronized (ChatServerStub.this) {
                clients = online.values().toArray(new Client[0]);
            }
            for (Client watcher : clients) {
                if (watcher != this && lists(watcher.id, id)) {
                    try {
                        watcher.send(kind, 0, pairs);
                    } catch (IOException e) {
                        // that watcher is leaving
                    }
                }
            }
        }

        private void send(int kind, int headerStatus, String... pairs) throws IOException {
            write(out, kind, headerStatus, sessionId, pairs);
        }
    }

    /**
     * Writes one packet: the YMSG header (status and session id) and the key-value pairs.
     */
    static void write(DataOutputStream out, int kind, int status, int sessionId, String... pairs) throws IOException {
        Utf8Buffer body = new Utf8Buffer();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            body.writePair(pairs[i], pairs[i + 1]);
        }
        byte[] bytes = body.toBytes();
        synchronized (out) {
            out.write(PacketMagic.YMSG_MAGIC);
            out.write(PacketMagic.YMSG_MAGIC_TRAILER);
            out.writeShort(bytes.length);
            out.writeShort(kind);
            out.writeInt(status);
            out.writeInt(sessionId);
            out.write(bytes);
            out.flush();
        }
    }
}
