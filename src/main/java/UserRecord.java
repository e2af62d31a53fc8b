public final class UserRecord {
  private long status;
  private String name;
  private String message;
  private int hitCount;
  private boolean busy;

  /**
   * The boolean arguments are passed on as false, so they have no effect.
   */
  private UserRecord(String name, long status, boolean first, boolean second) {
    this.hitCount = 0;
    this.update(name, status, false, false);
  }

  UserRecord(String name) {
    this(name, Session.OFFLINE, false, false);
  }

  final void setMessage(String message, String busy) {
    this.message = message;
    // Busy is true when its first character is not '0'; an empty string throws
    // StringIndexOutOfBoundsException.
    this.busy = busy != null && busy.charAt(0) != '0';
  }

  final void recordHit(int unused) {
    ++this.hitCount;
  }

  public final String getName() {
    return this.name;
  }

  public final long getStatus() {
    return this.status;
  }

  public final String getMessage() {
    return this.message;
  }

  public final boolean isBusy() {
    return this.busy;
  }

  final void update(String name, long status, boolean first, boolean second) {
    this.name = name;
    this.status = status;
    // For any status other than 99, an update clears the message and the busy flag.
    if (this.status != 99L) {
      this.message = null;
      this.busy = false;
    }

  }
}
