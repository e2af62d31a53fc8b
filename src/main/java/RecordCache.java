/*
 * Keeps one UserRecord per key in a hashtable. getOrCreateRecord adds a fresh offline record for
 * an unseen key, under the instance lock.
 */
import java.util.Hashtable;

final class RecordCache {
  private Hashtable records = new Hashtable();

  final UserRecord findRecord(String key) {
    return (UserRecord) this.records.get(key);
  }

  final synchronized UserRecord getOrCreateRecord(String key) {
    if (!this.records.containsKey(key)) {
      this.records.put(key, new UserRecord(key));
    }

    return this.findRecord(key);
  }

  final Hashtable getAllRecords() {
    return this.records;
  }
}
