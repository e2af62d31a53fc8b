/*
 * Starts the app only to get its bitmap font, then checks line wrapping, blank-line handling,
 * markup removal and space cleanup in the text helpers.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextUtilTest {
    private static BitmapFont font;

    @BeforeClass
    public static void startDevice() throws Exception {
        // The tests never sign in, so nothing connects to this port.
        Emulator.start(5050);
        font = ScreenCanvas.blackStyle;
    }

    /**
     * The line width is the pixel width of widthOf in this font, so the expected cuts do not
     * depend on the font's actual sizes.
     */
    private static Vector<?> wrap(String line, String widthOf) {
        Vector<Object> lines = new Vector<>();
        TextUtil.wrap(lines, font, line, font.getStringWidth(widthOf));
        return lines;
    }

    @Test
    public void wrapsAtSpacesAndCutsAWordWiderThanTheLine() {
        assertEquals(Arrays.asList("aa bb", "cc"), wrap("aa bb cc", "aa bb"));
        // Seven "m" at a width of three give "mmm", "mmm" and "m". In "aa mmmmm", the long word
        // starts a new line and is then cut. An empty input gives one empty line.
        assertEquals(Arrays.asList("mmm", "mmm", "m"), wrap("mmmmmmm", "mmm"));
        assertEquals(Arrays.asList("aa", "mmm", "mm"), wrap("aa mmmmm", "mmm"));
        assertEquals(Arrays.asList(""), wrap("", "mmm"));
    }

    @Test
    public void keepsAnEmptyLineBetweenLines() {
        TextWrapper wrapper = new TextWrapper();
        wrapper.setText("one\n\ntwo");
        // The width is one pixel short of "one two", and the blank line between the two words must
        // stay as an empty line.
        wrapper.layout(font.getStringWidth("one two") - 1, false);
        assertEquals(Arrays.asList("one", "", "two"), wrapper.getLines());
    }

    @Test
    public void formatTakesMarkupOutAndNormalizeCleansSpaces() {
        // ANSI colour codes and HTML tags are removed; a no-break space becomes a space and "\r"
        // is dropped.
        assertEquals("red bold", TextUtil.format("\u001B[31mred\u001B[0m <b>bold</b>"));
        assertEquals("a b", TextUtil.normalize("a\u00A0b\r"));
    }
}
