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
		// Ticks once a second until deselected or the frame reaches 0; an interrupt stops it
		// early.
		do {
			try {
				Thread.sleep(1000L);
			} catch (Exception e) {
				break;
			}
			item.frame--;
		}
		while ((item.selected) && (item.frame > 0));
		// Expiry fires only if the item is still selected, so deselecting cancels it.
		if (item.selected) {
			item.frame = 0;
			item.selected = false;
			AppController.countdownExpired(this.owner, item);
		}
	}
}
