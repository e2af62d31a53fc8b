import java.util.Vector;

/**
 * Holds a set of key-value pairs for a YMSG packet.
 */
final class Attributes {
    /**
     * The name
     */
    String name;
    /**
     * header fields; kind selects how the packet is handled
     */
    int count, kind;
    /**
     * status; -1 marks an error
     */
    long status;
    /**
     * sequence number
     */
    long sequence;
    /**
     * storage for the pairs
     */
    String[] pairs;

    /**
     * Finds the index in {@link #pairs} of the specified {@code key} and {@code occurrence}
     *
     * @param key        the key
     * @param occurrence the key occurrence
     * @return the index of the pair if it exists, or -1
     */
    private int findIndex(String key, int occurrence) {
        // Counts earlier matches of key so that occurrence 0 is the first pair with that key, 1
        // the second, and so on.
        int times = 0;
        // Keys sit at even indexes and their values at the following odd index, so the pairs array
        // must have even length.
        for (int index = 0; index < pairs.length; index += 2) {
            if (pairs[index].equals(key)) {
                if (times++ == occurrence) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Gets the {@code occurrence} of the specified the {@code key}
     *
     * @param key        The key
     * @param occurrence The key occurrence
     * @return The value string, or null if the key does not exist
     */
    final String get(String key, int occurrence) {
        int index;
        // A negative occurrence never matches, so it yields null just like a missing key.
        if ((index = findIndex(key, occurrence)) < 0) {
            return null;
        }
        return pairs[index + 1];
    }

    /**
     * Gets a sub-attribute of {@code subKey} for the {@code occurrence} of the specified the {@code key}.
     *
     * @param key        The key
     * @param subKey     The subkey
     * @param occurrence The occurrence
     * @return The subkey value, or null if none exist
     */
    final String getIn(String key, String subKey, int occurrence) {
        int index;
        if ((index = findIndex(key, occurrence)) < 0) {
            return null;
        }
        // Scanning starts at the pair after the matched key; sub-keys belong to it only until the
        // same key appears again.
        index += 2;
        while (index < pairs.length) {
            if (pairs[index].equals(subKey)) {
                return pairs[index + 1];
            } else if (pairs[index].equals(key)) {
                // Reaching the next occurrence of key ends this group, so a sub-key further on is
                // not taken from the wrong group.
                return null;
            }
            index += 2;
        }
        return null;
    }

    /**
     * Checks if any value exists for {@code key}
     *
     * @param key the key to check for
     * @return true if a value was found, otherwise false
     */
    final boolean has(String key) {
        return (get(key, 0) != null);
    }

    /**
     * Merges another Attributes instance into this instance.
     * If any of the keys in keysToAppend are found in the other attributes instance and in
     * this instance, the other value is appended to our instance's value. All other pairs
     * are added to this instance as new pairs.
     *
     * @param otherAttributes The set of attributes to get the keys from
     * @param keysToAppend    The set of keys whose values are appended
     */
    final void mergeFrom(Attributes otherAttributes, String[] keysToAppend) {
        Vector extra = new Vector();
        for (int i = 0; i < otherAttributes.pairs.length; i += 2) {
            String key = otherAttributes.pairs[i];
            String value = otherAttributes.pairs[i + 1];
            boolean append = false;
            for (int j = 0; j < keysToAppend.length; j++) {
                if (keysToAppend[j].equals(key)) {
                    append = true;
                    break;
                }
            }
            int foundIndex;
            // Only the first existing occurrence receives appended text; when the key is absent
            // here the pair is added as a new one instead.
            if (append && (foundIndex = findIndex(key, 0)) >= 0) {
                // String.valueOf turns a null stored value into the text "null" before appending.
                pairs[foundIndex + 1] = new StringBuffer(String.valueOf(pairs[foundIndex + 1])).append(value).toString();
            } else {
                extra.addElement(key);
                extra.addElement(otherAttributes.pairs[i + 1]);
            }
        }
        // The array is rebuilt only when pairs were added, so a merge that only appends keeps the
        // same array.
        if (extra.size() > 0) {
            // Extra holds keys and values alternately, so the new length stays even.
            String[] newAttribs = new String[pairs.length + extra.size()];
            System.arraycopy(pairs, 0, newAttribs, 0, pairs.length);
            for (int i = 0; i < extra.size(); i++) {
                newAttribs[pairs.length + i] = (String) extra.elementAt(i);
            }
            pairs = newAttribs;
        }
    }

}
