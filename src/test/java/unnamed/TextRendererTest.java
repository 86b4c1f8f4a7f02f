package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The font "/fp.fb": glyphs 8 px apart, a space of 5 px, lines 12 px high. */
public class TextRendererTest {

    private TextRenderer text;

    @Before
    public void loadTheFont() {
        Main.GameCanvas.screenWidth = 240;
        TextRenderer.loadFont(0, "/fp.fb", Main.ResourcePaths.dataFile7, 0, 0);
        // A renderer made after the font has loaded draws with it too.
        text = new TextRenderer();
        TextRenderer.setFontIndex(0);
    }

    @Test
    public void wordsWrapAtTheWidthAndAWiderWordStandsAlone() {
        String[] lines = new String[4];
        // "aaa bbb " is 3·8 + 5 + 3·8 + 5 = 58 px and fits in 60, so "ccc" moves to the next line.
        text.splitWords("aaa bbb ccc", lines, 0, 60);
        assertArrayEquals(new String[] {"aaa bbb ", "ccc", null, null}, lines);
        lines = new String[4];
        // "abcdefghij" is 80 px, wider than 60, yet it stays whole on a line of its own.
        text.splitWords("abcdefghij ab", lines, 0, 60);
        assertArrayEquals(new String[] {"abcdefghij ", "ab", null, null}, lines);
        // The trailing space is counted, which gives 58 rather than 53.
        assertEquals(58, text.getMaxLineWidth("aaa bbb ccc", 60));
    }

    @Test
    public void theHeightCountsWrappedLinesAndBreaks() {
        assertEquals(12, text.getTextHeight("aaa bbb", 60, 0));
        assertEquals(24, text.getTextHeight("aaa bbb ccc", 60, 0));
        // The escaped backslash and n form a break marker, so the text takes three 12 px lines.
        assertEquals(36, text.getTextHeight("ab\\ncd\\nef", 200, 0));
    }
}
