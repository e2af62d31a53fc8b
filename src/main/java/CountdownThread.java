final class CountdownThread extends Thread {
	private String key;
	private AppController owner;

	public CountdownThread(AppController owner, String key) {
		this.owner = owner;
		this.key = key;
	}

	public final void run() {
		setPriority(Thread.MIN_PRIORITY);
		ToggleItem item = this.owner.contacts.getItem(this.key);
		// Ticks once a second until typing ends or the countdown reaches 0; an interrupt stops it
		// early.
		do {
			try {
				Thread.sleep(1000L);
			} catch (Exception e) {
				break;
			}
			item.countdown--;
		}
		while ((item.typing) && (item.countdown > 0));
		// Expiry fires only if the contact is still typing, so a NOTIFY 0 cancels it.
		if (item.typing) {
			item.countdown = 0;
			item.typing = false;
			AppController.countdownExpired(this.owner, item);
		}
	}
}
