import java.io.IOException;

/**
 * Reads packets from the connection and dispatches them to the session
 */
final class InputThread extends Thread {
    /**
     * Whether the thread has stopped
     */
    public boolean stopped;
    /**
     * The current client
     */
    private Session owner;

    public InputThread(Session owner) {
        this.owner = owner;
        this.stopped = false;
        start();
    }

    /**
     * Repeatedly reads packets from the socket until the socket connection closes
     */
    public final void run() {
        try {
            while (!stopped) {
                Attributes response;
                try {
                    response = Session.getConnection(owner).readNext();
                    if (response == null) {
                        // no packet was read, so stop reading
                        stopped = true;
                    } else {
                        // update our user's sequence number, if present
                        if (response.sequence != 0) {
                            Session.setSequence(owner, response.sequence);
                        }
                        boolean handled = false;
                        // packets with a status of -1 are handled here first
                        if (response.status == -1) {
                            switch (response.kind) {
                                case 2:
                                    owner.handleLogoff(response);
                                    handled = true;
                                    break;
                                case 84:
                                    owner.handleAuthResponse(response);
                                    handled = true;
                                    break;
                                default:
                                    Session.handleError(owner, response, null);
                                    // packets with more than one pair are dispatched normally as well
                                    handled = response.pairs.length <= 2;
                                    break;
                            }
                        }
                        if (!handled) {
                            switch (response.kind) {
                                case 1:
                                    owner.handleLogon(response);
                                    break;
                                case 2:
                                    owner.handleLogoff(response);
                                    break;
                                case 3:
                                case 4:
                                case 198:
                                    owner.handleStatus(response);
                                    break;
                                case 6:
                                    owner.handleMessage(response);
                                    break;
                                case 10:
                                    owner.handleUserStatus(response);
                                    break;
                                case 11:
                                    owner.handleNewMail(response);
                                    break;
                                case 18: // ignored
                                    break;
                                case 75:
                                    owner.handleNotify(response);
                                    break;
                                case 84:
                                    owner.handleAuthResponse(response);
                                    break;
                                case 85:
                                    owner.handleList(response);
                                    break;
                                case 87:
                                    owner.handleAuth(response);
                                    break;
                                default:
                                    // The text is built and discarded, so unknown kinds are
                                    // skipped without further effect.
                                    new StringBuffer("UNKNOWN: ").append(response.toString()).toString();
                                    break;
                            }
                        }
                    }
                    // Every non-null packet counts as handled, including ignored and unknown
                    // kinds.
                    if (response != null) {
                        Session.packetHandled(owner);
                    }
                } catch (IOException e) {
                    // A read failure stops the loop and is reported, while any other exception is
                    // reported and reading continues.
                    // stop this thread
                    stopped = true;
                    try {
                        // dispatch the event to the GUI thread
                        LoadException loadException = new LoadException(this.owner, "Source: InputThread", e);
                        new CommandThread(owner).dispatch(loadException, 3842);
                    } catch (Exception ex) {
                    }
                } catch (Exception e2) {
                    try {
                        // dispatch the event to the GUI thread
                        LoadException loadException = new LoadException(this.owner, "Source: InputThread", e2);
                        new CommandThread(owner).dispatch(loadException, 3842);
                    } catch (Exception ex) {
                    }
                }
            }
        } finally {
            // mark the socket as disconnected
            Session.disconnected(owner);
            new CommandThread(owner).dispatch(new Record(this), 2);
        }
    }
}
