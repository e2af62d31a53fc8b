/*
 * Holds a label and a text string set through chained constructors; the owner and id arguments are
 * accepted but not stored.
 */
import java.util.Date;

public class Record {
	private String label = null;
	protected String text = null;

	public Record(Object owner) {
	}

	private Record(Object owner, String id, String label)
	{
		this(owner);
		this.label = label;
	}

	public Record(Object owner, String id, String label, String text) {
		this(owner, id, label);
		this.text = text;
	}

	public Record(Object owner, String id, String label,
			String text, String timestamp)
	{
		this(owner, id, label, text);

		// The parsed timestamp is not kept
		try {
			// The timestamp is read as seconds since the epoch, and a non-numeric value is
			// ignored.
			new Date(Long.parseLong(timestamp) * 1000L);
		}
		catch (NumberFormatException e)
		{
		}
	}

	public String getLabel() {
		return this.label;
	}

	public final String getText() {
		return this.text;
	}
}
