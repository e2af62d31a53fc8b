/*
 * Text box for editing the custom status message, prefilled with the session's current message. OK
 * stores a non-empty text through the session, with the busy flag given at construction. Both OK
 * and Cancel then redraw and return to the main screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

final class NameInputBox extends TextBox implements CommandListener {
	private boolean isBusy;
	private AppController owner;
	
	public NameInputBox(AppController owner, boolean isBusy) {
		// A null message shows as empty; input is limited to 255 characters.
		super("Custom", owner.session.getCustomMessage() == null ? "" : owner.session.getCustomMessage(), 255, TextField.INITIAL_CAPS_SENTENCE);
		this.owner = owner;
		if ((this.isBusy = isBusy) == true) setTitle("Custom busy");
		this.addCommand(new Command("OK", Command.OK, 1));
		this.addCommand(new Command("Cancel", Command.BACK, 1));
		this.setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.OK) {
			String name = this.getString();
			// Empty text leaves the stored message unchanged; any exception from storing it is
			// discarded.
			if (name.length() > 0) {
				try  {
					owner.session.setCustomMessage(name, isBusy);
				} catch (Exception ignored) { }
			}
		}
		// Runs for every command, so Cancel also returns to the main screen.
		owner.screen.requestRedraw();
		owner.showScreen();
	}
}
