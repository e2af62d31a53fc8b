/*
 * MIDlet entry point. startApp shows a loading canvas, then queues run on the display thread,
 * where one AppScreen is created and started. The null checks on loader stop a repeated startApp
 * or run from building a second one.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class YMTiny extends MIDlet implements Runnable {
	private AppScreen loader;

	public void run() {
		if (loader != null)
			return;
		loader = new AppScreen(this);
		loader.start();
	}

	protected void startApp() {
		if (loader != null)
			return;
		LoadingCanvas status;
		status = new LoadingCanvas();
		status.setTitle("YMTiny");
		try  {
			// If the icon cannot be loaded, the canvas is shown with only the title.
			status.setIcon(Image.createImage("/i.png"));
		} catch (Exception ignored) { }
		Display d = Display.getDisplay(this);
		d.setCurrent(status);
		// The AppScreen is built only after the loading canvas has been set as the current
		// display.
		d.callSerially(this);
	}

	protected void pauseApp() {

	}

	protected void destroyApp(boolean unconditional) {
		if (loader != null)
			loader.stop();
		notifyDestroyed();
	}
}
