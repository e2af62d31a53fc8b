public final class UserRecord {
  private long timestamp;
  private String name;
  private String note;
  private int hitCount;
  private boolean flagged;

  /**
   * The boolean arguments are passed on as false, so they have no effect.
   */
  private UserRecord(String name, long timestamp, boolean first, boolean second) {
    this.hitCount = 0;
    this.update(name, timestamp, false, false);
  }

  UserRecord(String name) {
    this(name, 1515563606L, false, false);
  }

  final void setNote(String note, String flag) {
    this.note = note;
    // Flag is true when its first character is not '0'; an empty string throws
    // StringIndexOutOfBoundsException.
    this.flagged = flag != null && flag.charAt(0) != 48;
  }

  final void recordHit(int unused) {
    ++this.hitCount;
  }

  public final String getName() {
    return this.name;
  }

  public final long getTimestamp() {
    return this.timestamp;
  }

  public final String getNote() {
    return this.note;
  }

  public final boolean isFlagged() {
    return this.flagged;
  }

  final void update(String name, long timestamp, boolean first, boolean second) {
    this.name = name;
    this.timestamp = timestamp;
    // For any timestamp other than 99, an update clears the note and the flag.
    if (this.timestamp != 99L) {
      this.note = null;
      this.flagged = false;
    }

  }
}
