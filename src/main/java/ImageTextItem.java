/*
 * Extends the base text item with an optional image, a secondary label drawn at the left edge, and
 * a checkable box that opens a text input screen. layout() measures these parts, wraps the main
 * text into the width left over, and sets the height and content width, then clears the dirty flag
 * that the setters raise. paint() draws label, image, text and box at offsets derived from the
 * same measurements. When none of the three extras is set, both methods defer to the base item.
 * Text flags such as password masking, the input mode and a length limit that only grows are also
 * held here with their getters.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public class ImageTextItem extends TextItem {
	/**
	 * Vertical image placement: 0 centres, 3 pins to the top, 4 to the bottom, and any other value
	 * leaves it at the top.
	 */
	private int imageAlignment = 0;
	/**
	 * Uses the same codes as imageAlignment, but for the secondary label; setSecondaryText resets
	 * it to 0.
	 */
	private int secondaryAlignment = 0;
	private boolean checkable = false;
	/**
	 * TextField constraint bits; only the PASSWORD bit changes how text is painted.
	 */
	private int flags = 0;
	private String inputMode = null;
	private int maxLength = 160;
	private Image image;
	/**
	 * Optional wrapped label whose offset reserves horizontal space before the image and text, in
	 * both layout and paint.
	 */
	private TextWrapper secondaryLabel = null;

	public ImageTextItem() {
	}

	public ImageTextItem(String text, Image image) {
		setText(text);
		setImage(image);
	}

	public ImageTextItem(String text) {
		setText(text);
	}

	public ImageTextItem(Image image, String text) {
		setText(text);
		setImage(image);
	}

	public void paint(Graphics g) {
		// Plain items have nothing extra to draw, so the base painter handles them.
		if ((this.secondaryLabel == null) && (this.image == null) && (!this.checkable)) {
			super.paint(g);
			return;
		}
		int imageWidth = 0;
		int width = getWidth();
		int height = getHeight();

		int alignOffset = 0;
		paintBackground(g);

		if (this.image != null) {
			imageWidth = this.image.getWidth();
		}
		// Width of the main content: wrapped text offset plus image width plus 6 px of padding.
		int contentWidth = this.model.getOffset() + imageWidth + 6;
		int labelWidth = 0;
		if (this.secondaryLabel != null)
			labelWidth = this.secondaryLabel.getOffset();
		int available = width - labelWidth;
		// Alignment applies only when the content is narrower than the space beside the label. For
		// example, width 100, label 20 and content 50 give available 80, so hAlign 0 shifts by 15
		// and hAlign 1 by 30; hAlign 2 or -1 stay flush left.
		if ((this.hAlign != -1) && (contentWidth < available)) {
			if (this.hAlign == 2)
				alignOffset = 0;
			else if (this.hAlign == 0) {
				alignOffset = (available - contentWidth) / 2;
			} else if (this.hAlign == 1) {
				alignOffset = available - contentWidth;
			}
		}
		// Start of the image and text relative to label and alignment: a 2 px margin, one more
		// inside a border.
		int x = 2;
		if (this.bordered) {
			x++;
		}
		if (this.image != null) {
			int imageY = 0;
			// The image sits one pixel left of the text margin, and the text then starts after the
			// image plus a 2 px gap.
			x--;
			if (this.imageAlignment == 0) {
				imageY = (height - this.image.getHeight()) / 2;
			}
			else if (this.imageAlignment == 3) {
				imageY = 0;
			}
			else if (this.imageAlignment == 4) {
				imageY = height - this.image.getHeight();
			}
			// Anchor 20 is TOP|LEFT, so the image's top-left corner lands at the computed point.
			g.drawImage(this.image, labelWidth + alignOffset + x, imageY, 20);
			x += this.image.getWidth() + 2;
		}

		int textY = 0;
		if (this.vAlign == 0) {
			// Main text uses the same 0/3/4 codes against its total wrapped height.
			textY = (height - this.model.getTotalHeight()) / 2;
		}
		else if (this.vAlign == 3) {
			textY = 0;
		}
		else if (this.vAlign == 4) {
			textY = height - this.model.getTotalHeight();
		}
		Vector lines = this.model.getLines();
		int lineHeight = this.model.getLineHeight();
		int boxWidth;
		if ((boxWidth = this.model.getOffset() + 4) == 0) {
			boxWidth = available;
		}

		// The box background is filled before the text so the text draws over it. boxY centres the
		// box on the text and is clamped at 0 when the text is taller than the item.
		if (this.checkable) {
			x++;
			g.setColor(ScreenCanvas.selectedColor);
			int boxY = (height - this.model.getTotalHeight() - 2) / 2;
			if (boxY < 0)
				boxY = 0;
			g.fillRect(labelWidth + alignOffset + 2, boxY + 1, boxWidth - 3, getHeight() - 6);
		}

		// The highlight bar appears only on a focused item that responds to key 8.
		boolean highlight = (isFocused()) && (hasCommand());
		for (int line = 0; line < lines.size(); line++) {
			String text = (String)lines.elementAt(line);
			String shown = "";
			// Password fields show one asterisk per character
			if ((this.flags & TextField.PASSWORD) == TextField.PASSWORD) {
				for (int c = 0; c < text.length(); c++)
					shown = shown + "*";
			}
			else {
				shown = text;
			}
			int textWidth = this.model.getStringWidth(shown);
			// Empty lines get neither a highlight bar nor a draw call.
			if (!shown.equals("")) {
				if (highlight) {
					g.setColor(highlightColor);
					g.fillRect(labelWidth + alignOffset + x - 1, textY + line * lineHeight, textWidth + 2, lineHeight);
				}
				this.model.getFont().drawString(g, shown, labelWidth + alignOffset + x, textY + line * lineHeight,
						textWidth, lineHeight - 1, 20);
			}
		}
		// The outline is drawn after the text so it stays visible; focus adds a second rectangle
		// one pixel outside it.
		if (this.checkable) {
			int boxY = (height - this.model.getTotalHeight() - 2) / 2;
			if (boxY < 0)
				boxY = 0;
			if (isFocused()) {
				g.setColor(highlightColor);
				g.drawRect(labelWidth + alignOffset, boxY - 1, boxWidth, getHeight() - 3);
			}
			g.setColor(ScreenCanvas.outlineColor);
			g.drawRect(labelWidth + alignOffset + 1, boxY, boxWidth - 2, getHeight() - 5);
		}

		// The secondary label is drawn from x = 2, ignoring alignOffset. An alignment code other
		// than 0/3/4 keeps the textY left over from the main text.
		if (this.secondaryLabel != null) {
			if (this.secondaryAlignment == 0) {
				textY = (height - this.secondaryLabel.getTotalHeight()) / 2;
			}
			else if (this.secondaryAlignment == 3) {
				textY = 0;
			}
			else if (this.secondaryAlignment == 4) {
				textY = height - this.secondaryLabel.getTotalHeight();
			}
			Vector labelLines = this.secondaryLabel.getLines();
			int labelLineHeight = this.secondaryLabel.getLineHeight();
			for (int line = 0; line < labelLines.size(); line++) {
				String text = (String)labelLines.elementAt(line);
				int textWidth = this.secondaryLabel.getStringWidth(text);
				if (highlight) {
					g.setColor(highlightColor);
					g.fillRect(1, textY + line * labelLineHeight, textWidth + 2, labelLineHeight);
				}
				BitmapFont font;
				font = this.secondaryLabel.getFont();

				font.drawString(g, text, 2, textY + line * labelLineHeight, textWidth, labelLineHeight, 20);
			}
		}

		// The border is drawn last so nothing paints over it.
		paintBorder(g);
	}

	/**
	 * Applies new text, then runs the change and close notifications before firing the item's
	 * command.
	 */
	final void setTextAndRefresh(String text) {
		setText(text);
		notifyChanged();
		notifyClosed();
		fireCommand();
	}

	/**
	 * Returns false after opening the input box; keys 1 and 6 return the new focus state.
	 */
	public final boolean handleKey(int key) {
		// Key 8 opens the text input box for checkable items and fires the command for others;
		// keys 1 and 6 toggle focus.
		if (key == 8) {
			if (this.checkable) {
				TextInputBox inputBox;
				inputBox = new TextInputBox(this);
				if (this.secondaryLabel != null) {
					inputBox.setTitle(this.secondaryLabel.getText());
				}
				changeDisplay(inputBox);
				return false;
			}

			return fireCommand();
		}
		if ((key == 1) || (key == 6)) {
			setFocused(!isFocused());
			return isFocused();
		}
		return false;
	}

	public final Image getImage() {
		return this.image;
	}

	public final void setImage(Image image) {
		// The dirty flag is raised only when a different image reference is set.
		if (this.image != image) {
			this.image = image;
			this.dirty = true;
		}
	}

	public final void setImageAlignment(int alignment) {
		this.imageAlignment = alignment;
	}

	public final void setText(String text) {
		// Setting the same text again is a no-op, so maxLength and layout stay as they are.
		if (!this.model.getText().equals(text)) {
			// maxLength only grows, never shrinking below 160 or the longest text set.
			if ((text != null) && (this.maxLength < text.length())) {
				this.maxLength = text.length();
			}
			super.setText(text);
		}
	}

	public synchronized void layout() {
		// Only a dirty item is re-measured; setters raise the flag and the end of this method
		// clears it.
		if (!this.dirty) {
			return;
		}

		if ((this.secondaryLabel == null) && (this.image == null) && (!this.checkable)) {
			super.layout();
			return;
		}

		int contentWidth = 0;
		// One pixel of width is held back; a secondary label also removes its offset plus a 4 px
		// gap.
		int available = getWidth() - 1;

		if (this.secondaryLabel != null) {
			available -= this.secondaryLabel.getOffset() + 4;
			contentWidth = 0 + this.secondaryLabel.getOffset();
		}

		int textWidth = available;
		int imageHeight = 0;
		if (this.image != null) {
			int imageWidth = this.image.getWidth();
			imageHeight = this.image.getHeight();
			contentWidth += this.image.getWidth();
			// If the image would leave no room, the text gets the full width instead; e.g.
			// available 100 and image 120 give -20, so the text falls back to 100.
			textWidth -= imageWidth;
			if (textWidth <= 0) {
				textWidth = available;
			}
		}

		// A set cursor caps the wrap width, e.g. cursor 40 with textWidth 80 wraps at 40.
		if (this.cursor != null) {
			int limit = this.cursor;
			if (limit > textWidth) {
				limit = textWidth;
			}
			this.model.layout(limit, true);
		}
		else {
			this.model.layout(textWidth, false);
		}
		// Total width: label offset + image width + text offset + 4.
		int totalWidth = contentWidth + (this.model.getOffset() + 4);
		int textHeight = this.model.getTotalHeight() + 2;

		// Row height is the tallest of text + 2, image and secondary label, plus 4 for a checkbox;
		// e.g. text 12, image 16 and checkable give 20.
		int rowHeight = 0;
		if (textHeight > imageHeight) {
			rowHeight = textHeight;
		} else {
			rowHeight = imageHeight;
		}
		if ((this.secondaryLabel != null) && (rowHeight < this.secondaryLabel.getTotalHeight())) {
			rowHeight = this.secondaryLabel.getTotalHeight();
		}
		if (this.checkable)
			rowHeight += 4;
		setHeight(rowHeight);
		// The minimum height acts as a floor, which showCheckbox uses to keep room for one line.
		if (getMinHeight() > getHeight()) {
			setHeight(getMinHeight());
		}
		// The total content width is passed to setContentWidth.
		setContentWidth(totalWidth);
		this.dirty = false;
	}

	public boolean hasCommand()
	{
		// Checkable items always count as having a command, so they highlight when focused and key
		// 8 opens their input box.
		if ((this.active) || (this.checkable)) {
			return true;
		}
		return false;
	}

	public final void showCheckbox(boolean show) {
		// Makes the item checkable and sets its minimum height to one font line plus 2, so an
		// empty box still has height.
		this.checkable = true;
		setMinHeight(this.model.getFont().getHeight() + 2);
		this.dirty = true;
	}

	public final int getFlags() {
		return this.flags;
	}

	public final void setFlags(int flags) {
		this.flags = flags;
	}

	public final int getMaxLength() {
		return this.maxLength;
	}

	public final String getInputMode() {
		return this.inputMode;
	}

	public final void setInputMode(String inputMode) {
		this.inputMode = inputMode;
	}

	public final void setSecondaryText(String text, BitmapFont font, int width,
			int height) {
		this.secondaryLabel = null;
		this.secondaryLabel = new TextWrapper();
		this.secondaryLabel.setText(text);
		if (font != null) {
			this.secondaryLabel.setFont(font);
		}
		// A width of -1 or below lays the label out at its own measured text width, after widening
		// its offset by 4 as a gap.
		if (width > -1)
			this.secondaryLabel.layout(width, true);
		else {
			int textWidth = this.secondaryLabel.getFont().getStringWidth(text);

			this.secondaryLabel.setOffset(this.secondaryLabel.getOffset() + 4);
			this.secondaryLabel.layout(textWidth, true);
		}
		this.secondaryAlignment = 0;
		this.dirty = true;
	}
}
