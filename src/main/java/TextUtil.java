import java.util.Vector;

/**
 * Text helpers for TextWrapper: wrapping to a pixel width, and clean-up for glyph-strip fonts.
 */
final class TextUtil {
    /**
     * Appends the display lines of one line of text, wrapped at spaces to width pixels; a word
     * wider than that is cut by characters, and an empty line stays one empty line.
     */
    static void wrap(Vector lines, BitmapFont font, String line, int width) {
        int start = 0;
        // If "hello world" is too wide but "hello" fits, the lines are "hello" and "world".
        while (font.getStringWidth(line.substring(start)) > width) {
            // Searches back from the end of the whole line for the longest piece that still fits.
            int space = line.lastIndexOf(' ');
            while (space > start && font.getStringWidth(line.substring(start, space)) > width) {
                space = line.lastIndexOf(' ', space - 1);
            }
            // Breaks at the space and drops it.
            if (space > start) {
                lines.addElement(line.substring(start, space));
                start = space + 1;
            } else {
                // When no space fits, at least one character is taken per line, so a glyph wider
                // than width cannot stall the loop.
                int end = start + 1;
                while (font.getStringWidth(line.substring(start, end + 1)) <= width) {
                    end++;
                }
                lines.addElement(line.substring(start, end));
                start = end;
            }
        }
        lines.addElement(line.substring(start));
    }

    /**
     * Drops carriage returns and turns non-breaking spaces into spaces.
     */
    static String normalize(String line) {
        StringBuffer out = new StringBuffer(line.length());
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c != '\r') {
                out.append(c == '\u00A0' ? ' ' : c);
            }
        }
        return out.toString();
    }

    /**
     * Takes message markup out: ESC [ ... m colour codes and &lt; ... &gt; tags.
     */
    static String format(String line) {
        StringBuffer out = new StringBuffer(line.length());
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            int end = -1;
            if (c == '\u001B' && i + 1 < line.length() && line.charAt(i + 1) == '[') {
                // Without a closing m or >, the character stays as text. Otherwise everything up
                // to the closer goes, so "a < b > c" becomes "a  c".
                end = line.indexOf('m', i);
            } else if (c == '<') {
                end = line.indexOf('>', i);
            }
            if (end == -1) {
                out.append(c);
                i++;
            } else {
                i = end + 1;
            }
        }
        return out.toString();
    }
}
