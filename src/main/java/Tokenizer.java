/**
 * Splits a string at any of the delimiter characters; empty tokens are skipped.
 */
final class Tokenizer {
    private String text;
    private String delimiters;
    private int position = 0;

    Tokenizer(String text, String delimiters) {
        this.text = text;
        this.delimiters = delimiters;
    }

    /**
     * Returns the next non-empty token, or null when none is left.
     */
    final String nextToken() {
        // Leading and repeated delimiters are skipped, so "a,,b," gives "a", "b" and then null.
        while (position < text.length() && delimiters.indexOf(text.charAt(position)) != -1) {
            position++;
        }
        // Also null on every later call.
        if (position == text.length()) {
            return null;
        }
        int start = position;
        while (position < text.length() && delimiters.indexOf(text.charAt(position)) == -1) {
            position++;
        }
        return text.substring(start, position);
    }
}
