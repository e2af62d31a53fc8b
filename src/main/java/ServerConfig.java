import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The chat server's address, from the MIDlet attributes Server-Host and Server-Ports (a
 * comma-separated list tried in order).
 */
final class ServerConfig {
    private static String host;
    private static int[] ports;

    /**
     * Reads the attributes; called when the controller starts.
     */
    static void load(MIDlet midlet) {
        host = midlet.getAppProperty("Server-Host");
        // Commas and spaces both split, so "5050, 80" gives 5050 and 80, and empty entries are
        // skipped.
        Tokenizer tokens = new Tokenizer(midlet.getAppProperty("Server-Ports"), ", ");
        Vector found = new Vector();
        String port;
        while ((port = tokens.nextToken()) != null) {
            found.addElement(port);
        }
        ports = new int[found.size()];
        for (int i = 0; i < ports.length; i++) {
            // An entry that is not a number throws NumberFormatException here.
            ports[i] = Integer.parseInt((String) found.elementAt(i));
        }
    }

    static String getHost() {
        return host;
    }

    /**
     * The first configured port.
     */
    static int getPort() {
        // Needs at least one configured port.
        return ports[0];
    }

    static int[] getPorts() {
        return ports;
    }
}
