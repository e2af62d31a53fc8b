/**
 * Low-priority poller for the controller that does nothing unless mode is 0; it checks every 200
 * ms while the owner is connecting and shows "Authenticating..." once the session state reaches 1.
 */
final class AuthThread extends Thread {
	private int mode;
	private AppController owner;

	AuthThread(AppController owner, int mode) {
		this.owner = owner;
		this.mode = mode;
	}

	public final void run() {
		setPriority(Thread.MIN_PRIORITY);

		if (this.mode != 0) {
			return;
		}

		// Polls until the session reaches state 1, then shows the authentication progress
		while (true)
			if (AppController.isConnecting(this.owner)) {
				try {
					Thread.sleep(200L);
				} catch (Exception e) {
				}
				if (this.owner.session.getState() == 1) {
					this.owner.showProgress("Authenticating...", this.owner.authScreen);
					return;
				}
			}
			else
				return;
	}
}
