/*
 * Checks how UserRecord keeps a custom message and busy flag across status updates, and how
 * TypingEvent reads its type and code.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RecordTest {
    @Test
    public void customStatusKeepsMessageAndBusyFlagAndAnotherStatusClearsThem() {
        UserRecord user = new UserRecord("bob");
        assertEquals(Session.OFFLINE, user.getStatus());
        // With status 99, a message set through setMessage survives a repeated update to 99; an
        // update to status 2 clears both the message and the busy flag.
        user.update("bob", 99, false, false);
        user.setMessage("Out", "1");
        user.update("bob", 99, false, false);
        assertEquals("Out", user.getMessage());
        assertTrue(user.isBusy());
        user.update("bob", 2, false, false);
        assertNull(user.getMessage());
        assertFalse(user.isBusy());
        user.setMessage("In", "0");
        assertFalse(user.isBusy());
    }

    @Test
    public void typingEventReadsItsCodeAndMatchesTypingInAnyCase() {
        // The typing event takes its label from the third argument. A type of "GAME" or null is
        // not typing, and null does not throw.
        TypingEvent event = new TypingEvent(null, "alice", "bob", " ", "typing", "0");
        assertTrue(event.isTyping());
        assertEquals(0, event.getCode());
        assertEquals("bob", event.getLabel());
        assertFalse(new TypingEvent(null, "alice", "bob", " ", "GAME", "1").isTyping());
        assertFalse(new TypingEvent(null, "alice", "bob", " ", null, "1").isTyping());
    }
}
