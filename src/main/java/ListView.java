import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ListView extends Item {
	private Object value;
	private boolean checked = false;
	private TextWrapper model;
	private boolean highlighted = false;
	private int normalColor = ScreenCanvas.backgroundColor;

	public ListView() {
		this.model = new TextWrapper();
	}

	public ListView(String text, Object value, boolean checked) {
		this.model = new TextWrapper();
		this.model.setText(text);
		this.value = value;
		this.checked = checked;
	}
	
	/**
	 * The background is filled only as wide as each line's text, not the full item width.
	 */
	public final void paint(Graphics g) {
		int backColor = highlighted ? ScreenCanvas.titleColor : normalColor;
		Vector lines = model.getLines();
		int lineHeight = model.getLineHeight();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			g.setColor(backColor);
			g.fillRect(1, i * lineHeight, model.getStringWidth(line) + 1, lineHeight);
			model.getFont().drawString(g, line, 2, i * lineHeight, getWidth(), lineHeight, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * The item's width is passed to setContentWidth before text wrapping. The height is at least
	 * getMinHeight, so a short text still gets a minimum row height.
	 */
	public final void layout() {
		int width = getWidth();
		setContentWidth(width);
		model.layout(width, false);
		setHeight(model.getTotalHeight());
		if (getMinHeight() > getHeight()) {
			setHeight(getMinHeight());
		}
	}
	
	public final Object getValue() {
		return value;
	}

	/**
	 * Sets the font used for wrapping and drawing, so layout must run again afterwards.
	 */
	public final void setFont(BitmapFont font) {
		model.setFont(font);
	}
	
	public final void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}
	
	public final boolean isChecked() {
		return checked;
	}

	public final void setChecked(boolean checked) {
		this.checked = checked;
	}
}
