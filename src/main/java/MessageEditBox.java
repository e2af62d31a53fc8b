/*
 * A text box with two modes chosen by the recipient. With no recipient it asks for a contact ID,
 * starting in lowercase and limited to 30 characters; OK adds that contact and opens a chat with
 * it. With a recipient it edits a message prefilled from that contact's draft, and OK sends it.
 * Cancel keeps the text as the draft, and Clear & Cancel empties it; both return to the main
 * screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class MessageEditBox extends TextBox implements CommandListener {
	private String recipient;
	private AppController owner;

	public MessageEditBox(AppController owner, String recipient) {
		super("Yahoo! ID", "", 500, AppController.getInputConstraints(owner));

		this.owner = owner;

		this.recipient = recipient;
		if (recipient == null) {
			setInitialInputMode("MIDP_LOWERCASE_LATIN");
			setMaxSize(30);
			addCommand(new Command("OK", Command.OK, 1));
		} else {
			setTitle("Msg to " + recipient);
			// Prefills the draft stored in the contact's row; find must return an entry for this
			// recipient.
			setString(owner.contacts.getItem(recipient).draft);
			addCommand(new Command("Send", Command.OK, 1));
		}
		addCommand(new Command("Cancel", Command.BACK, 1));
		if (recipient != null) {
			addCommand(new Command("Clear & Cancel", Command.CANCEL, 1));
		}

		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (this.recipient != null) {
			// Copies the current input constraints back to the owner, so the next box created
			// opens with them.
			AppController.setInputConstraints(this.owner, getConstraints());
		}

		if (command.getCommandType() == Command.OK) {
			if (this.recipient == null) {
				String id;
				// The ID is trimmed and lowercased; blank input adds nothing but still returns to
				// the screen.
				if (!(id = getString().trim().toLowerCase()).equals(
						"")) {
					AppController.addContact(this.owner, id);
					this.owner.openChat(id);
				}
				this.owner.showScreen();
			}
			else {
				this.owner.sendMessage(this.recipient, getString());
			}
			return;
		}
		// Cancel keeps the unsent text as a draft, Clear & Cancel discards it
		if (this.recipient != null) {
			if (command.getCommandType() == Command.BACK)
				this.owner.contacts.getItem(this.recipient).draft = getString();
			else {
				this.owner.contacts.getItem(this.recipient).draft = "";
			}
		}
		this.owner.showScreen();
	}
}
