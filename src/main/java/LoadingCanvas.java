/*
 * Splash canvas drawn while the application loads. It centres an optional title and icon above a
 * "Loading" line whose trailing dots advance by one on each paint. setTitle and setIcon only store
 * values, so a repaint is needed before they show.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingCanvas extends Canvas {
	/**
	 * Paint counter; its value mod 4 gives the number of dots, and starting at 3 makes the first
	 * frame show three.
	 */
	private int dots;
	private Font smallFont;
	private Font titleFont;
	private Image img;
	private String text;

	public LoadingCanvas() {
		dots = 3;
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
		titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		img = null;
	}

	public final void paint(Graphics g) {
		int w = this.getWidth(), h = this.getHeight();
		// -1 sets every colour bit, so the background is white.
		g.setColor(-1);
		g.fillRect(0, 0, w, h);
		g.setColor(0);
		{
			String t = "Loading";
			int loadingHalfWidth = smallFont.stringWidth(t) / 2;
			int textHalfWidth = 0;
			int imgOffset = 0;
			int imgHeight = 0;
			if (img != null) {
				// Places the icon to the left of the centred title with a 4-pixel gap.
				imgOffset = img.getWidth() + 4;
				imgHeight = img.getHeight();
			}
			if (text != null) {
				textHalfWidth = titleFont.stringWidth(text) / 2;
			} else if (img != null) {
				// With no title the icon is centred.
				imgOffset = img.getWidth() / 2;
			}
			int textHeight = titleFont.getHeight();
			// the header row is as tall as the taller of title and icon
			int headerHeight = textHeight;
			if (textHeight < imgHeight) {
				headerHeight = imgHeight;
			}
			// For example, dots = 5 gives 5 % 4 = 1, so the line reads "Loading.".
			for (int i = 0; i < this.dots % 4; i++) {
				t = new StringBuffer(String.valueOf(t)).append(".").toString();
			}
			// Each paint advances the count, so successive repaints animate the dots.
			this.dots++;
			if (img != null) g.drawImage(img, w / 2 - textHalfWidth - imgOffset, h / 2 - headerHeight, Graphics.TOP | Graphics.LEFT);
			if (text != null) {
				g.setFont(titleFont);
				g.drawString(text, w / 2 - textHalfWidth, h / 2 - headerHeight / 2 - textHeight / 2, Graphics.TOP | Graphics.LEFT);
			}
			g.setFont(smallFont);
			g.drawString(t, w / 2 - loadingHalfWidth, h / 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void setTitle(String text) {
		this.text = text;
	}

	public final void setIcon(Image img) {
		this.img = img;
	}
}
