/**
 * Low-priority poller started by its constructor. After 200 ms, and then every 200 ms, it asks the
 * session to refresh its display whenever hasChanged reports a change. Exceptions are ignored, and
 * setting stopped ends the loop.
 */
final class RefreshThread extends Thread {
  private Session owner;
  /**
   * Setting this to true stops the loop.
   */
  public boolean stopped;

  public RefreshThread(Session owner) {
    this.owner = owner;
    this.stopped = false;
    this.setPriority(Thread.MIN_PRIORITY);
    this.start();
  }

  public final void run() {
    try {
      Thread.sleep(200L);
    } catch (InterruptedException e) {
    }

    while (!this.stopped) {
      try {
        if (Session.hasChanged(this.owner, Session.getSnapshot(this.owner))) {
          this.owner.refreshDisplay();
        }

        try {
          Thread.sleep(200L);
        } catch (InterruptedException e) {
        }
      } catch (Exception e) {
      }
    }

  }
}
