/*
 * Full-screen TextBox that edits an ImageTextItem's text, taking its starting text, maximum
 * length, constraint flags and input mode from that item. Both its commands end in
 * setTextAndRefresh on the owner.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class TextInputBox extends TextBox implements CommandListener
{
    private ImageTextItem owner;
    
    public TextInputBox(final ImageTextItem owner) {
        // The owner's text must fit within its maximum length, or the TextBox constructor throws.
        super("", owner.getText(), owner.getMaxLength(), owner.getFlags());
        this.owner = owner;
        if (owner.getInputMode() != null) {
            this.setInitialInputMode(owner.getInputMode());
        }
        // The Ok command has type OK and Cancel has type BACK; commandAction tells them apart by
        // type alone.
        this.addCommand(new Command("Ok", Command.OK, 1));
        this.addCommand(new Command("Cancel", Command.BACK, 1));
        this.setCommandListener(this);
    }
    
    /**
     * On OK the typed string is passed back; any other command passes the owner's own current text
     * instead of the edit.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command.getCommandType() == Command.OK) {
            this.owner.setTextAndRefresh(this.getString());
        }
        else {
            this.owner.setTextAndRefresh(this.owner.getText());
        }
    }
}
