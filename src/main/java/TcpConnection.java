import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

/**
 * Implementation of a YMSG TCP connection
 */
public final class TcpConnection extends TagReader implements PacketMagic {
    /**
     * The target host to connect to
     */
    private String host;
    /**
     * The target port to connect to
     */
    private int port;
    /**
     * Whether the port is specified
     */
    private boolean explicitPort = false;

    /**
     * The connected socket
     */
    private SocketConnection socket;
    /**
     * The socket input stream
     */
    private YmsgInputStream reader;
    /**
     * The socket output stream
     */
    private DataOutputStream writer;

    /**
     * Constructs a <code>TcpConnection</code> that routes to a specific host and port.
     *
     * @param address The destination host
     * @param port    The destination port
     */
    private TcpConnection(String address, int port) {
        this.host = address;
        this.port = port;
        this.explicitPort = true;
    }

    /**
     * Constructs a <code>TcpConnection</code> that uses the configured server host and ports
     */
    public TcpConnection() {
        // ExplicitPort is cleared after the delegating constructor sets it, so start tries the
        // configured port list.
        this(ServerConfig.getHost(), ServerConfig.getPort());
        this.explicitPort = false;
    }

    /**
     * Configures the socket options, enabling keep-alive
     */
    private void configureSocket() throws IOException {
        try {
            socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
        } catch (IllegalArgumentException ex) {
            // option not supported
        }
    }

    /**
     * Opens the socket connection, trying each configured port unless one was given
     */
    final void start() throws IOException {
        if (!explicitPort) {
            // use the list of configured ports
            int[] sysPorts = ServerConfig.getPorts();
            int i = 0;
            // iterate until we find a working port
            while (this.socket == null) {
                try {
                    // open the connection and configure it
                    this.socket = (SocketConnection) Connector.open("socket://" + this.host + ":" + sysPorts[i]);
                    configureSocket();
                    port = sysPorts[i];
                } catch (IOException e) {
                    // unset the socket, then try the next value
                    this.socket = null;
                    i++;
                    // check for array out of bounds
                    if (i >= sysPorts.length) {
                        throw e;
                    }
                }
            }
        } else {
            // create a socket with our port
            this.socket = (SocketConnection) Connector.open("socket://" + this.host + ":" + port);
            configureSocket();
        }
        // open the streams if the connection succeeded
        this.reader = new YmsgInputStream(((InputConnection) this.socket).openInputStream());
        this.writer = ((OutputConnection) this.socket).openDataOutputStream();
    }

    /**
     * Terminates the connection to the server
     */
    final void stop() throws IOException {
        if (this.socket != null) {
            try {
                // Stream close failures are ignored so the socket close is still attempted; a
                // failure there propagates and leaves socket set.
                this.writer.close();
            } catch (Exception e) {
            }
            try {
                this.reader.close();
            } catch (Exception e2) {
            }
            this.socket.close();
        }
        this.socket = null;
    }

    /**
     * Builds and sends a YMSG packet to the connected host
     *
     * @param data  The body of the packet
     * @param code  The code of the packet
     * @param status    The header's status
     * @param sessionId The header's session id
     */
    protected final void apply(Utf8Buffer data, int code, long status, long sessionId) throws IOException {
        byte[] bytes = data.toBytes();
        // serialize writes on the stream
        synchronized (writer) {
            // write the YMSG header and trailer
            writer.write(YMSG_MAGIC, 0, YMSG_MAGIC.length);
            writer.write(YMSG_MAGIC_TRAILER, 0, YMSG_MAGIC_TRAILER.length);
            // write the length
            writer.writeShort(bytes.length & 0xffff);
            // write the code
            writer.writeShort(code & 0xffff);
            // write the status
            writer.writeInt((int) status);
            // write the session id
            writer.writeInt((int) sessionId);
            // write the body
            writer.write(bytes, 0, bytes.length);
            // send the packet
            writer.flush();
            // Counts the 20-byte header plus the body for each packet sent.
            bytesWritten += 20 + bytes.length;
        }
    }

    /**
     * Reads the next available YMSG packet.
     *
     * @return The next packet, or null if none was read.
     * @throws IOException if an error occurred while reading the socket
     */
    protected final Attributes readNext()
            throws IOException {
        return reader.readPacket();
    }
}
