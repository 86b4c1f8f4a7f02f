/*
 * Lays out and draws text with bitmap fonts held in a static two-slot table and selected by the
 * static fontIndex. Text may hold '^' markers, which are never drawn and take no width, and the
 * two-character sequence backslash-n, which forces a line break. layoutLine is a greedy word
 * wrapper driven by per-instance cursor state that resetLayout must prime first. drawWrappedLines,
 * getTextHeight, getMaxLineWidth and splitWords call it in a loop until the text is used up.
 * drawTextAligned draws one string, placing each of its lines horizontally through alignedX.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {

    /**
     * Static, so every renderer shares these two slots; loadFont only ever fills slot 0.
     */
    private static BitmapFont fonts[] = new BitmapFont[2];
    public static int fontIndex;
    /**
     * Per-instance layout cursor: textPos is the read position, and atEnd stops the current line.
     * lineText and lineWidth hold the line last laid out, and hasNewline records that a break
     * ended it.
     */
    private String text;
    private int textPos;
    private int lineNumber;
    private boolean atEnd;
    private int lineWidth;
    private String lineText;
    private int maxWidth;
    private int wordWidth;
    private int wordCount;
    private boolean hasNewline;

    public TextRenderer() {
        if (fonts == null) {
            fonts = new BitmapFont[2];
        }
    }

    /**
     * tickReady is one static flag, so this grants a single animation step if any font is loaded.
     */
    public static void resetTimers() {
        if (fonts != null) {
            for (int i = 0; i < fonts.length; ++i) {
                if (fonts[i] != null) {
                    BitmapFont.requestTick();
                }
            }
        }
    }

    /**
     * f must be 0 or 1, since the check below indexes the two-slot table.
     */
    public static void setFontIndex(int f) {
        fontIndex = f;

        if (fonts == null || fonts[fontIndex] == null) {
            return;
        }
    }

    public static int getFontIndex() {
        return fontIndex;
    }

    /**
     * index is not read: slot 0 is filled only while it is empty, so reloading needs disposeFonts
     * first.
     */
    public static void loadFont(int index, String dataPath, String imagePath, int xOffset, int lineSpacing) {
        if (fonts[0] == null) {
            fonts[0] = new BitmapFont(dataPath, imagePath, xOffset, lineSpacing);
        }
    }

    /**
     * Clears each loaded slot; text calls need loadFont to run again afterwards.
     */
    public static void disposeFonts() {
        for (int i = 0; i < fonts.length; ++i) {
            if (fonts[i] != null) {
                fonts[i].release();
                fonts[i] = null;
                System.gc();
            }
        }
    }

    /**
     * Must run before the first layoutLine of a text; layoutLine resets wordCount and hasNewline
     * itself for each line.
     */
    private void resetLayout(String text, int maxWidth) {
        this.text = text;
        this.textPos = 0;
        this.lineNumber = 0;
        this.atEnd = false;
        this.maxWidth = maxWidth;
        this.textPos = 0;
        this.lineText = "";
        this.lineWidth = 0;
        this.wordWidth = 0;
    }

    /**
     * Greedy wrap: reads words from textPos until the line is full, a break is met or the text
     * ends. It leaves the line in lineText, its width in lineWidth and textPos at the next line's
     * start. Each glyph costs getCharAdvance plus xOffset again, so a stored advance of 5 with
     * xOffset 1 costs 7, matching drawTextAligned with effect -1.
     */
    private void layoutLine() {
        this.lineText = "";
        this.lineWidth = 0;
        this.wordCount = 0;
        boolean addSpace = false;
        this.hasNewline = false;

        while (this.textPos < this.text.length() && this.lineWidth <= this.maxWidth && !this.atEnd) {
            String word = "";

            int wordStart;
            // A leading marker or break is consumed before wordStart is taken, so rewinding to
            // wordStart never reads it again.
            if (this.text.charAt(this.textPos) == '^') {
                word = word + "^";
                ++this.textPos;
            } else if (this.text.charAt(this.textPos) == '\\' && this.textPos + 1 < this.text.length() && this.text.charAt(this.textPos + 1) == 'n') {
                this.textPos += 2;
                this.atEnd = true;
                this.hasNewline = true;
            }

            wordStart = this.textPos;
            this.wordWidth = 0;

            // A word runs to the next space. A break inside it ends the line without being added,
            // and markers join the word at no width.
            while (this.textPos < this.text.length() && this.text.charAt(this.textPos) != ' ' && !this.atEnd) {
                char c;
                if ((c = this.text.charAt(this.textPos)) == '\\') {
                    if (this.textPos + 1 < this.text.length() && this.text.charAt(this.textPos + 1) == 'n') {
                        this.textPos += 2;
                        this.atEnd = true;
                        this.hasNewline = true;
                        continue;
                    }
                } else if (c == '^') {
                    word = word + "^";
                    ++this.textPos;
                    continue;
                }

                this.wordWidth += fonts[fontIndex].getCharAdvance(c);
                this.wordWidth += fonts[fontIndex].getXOffset();
                word = word + c;
                ++this.textPos;
            }

            addSpace = false;

            // One following space is consumed; its width counts only if another word follows on
            // this line.
            if (this.textPos < this.text.length()) {
                if (this.text.charAt(this.textPos) == ' ') {
                    ++this.textPos;
                }
            }

            this.lineWidth += this.wordWidth;

            // Take maxWidth 100 and lineWidth 60 before a 30-wide word: it fits at 90, and the
            // line closes if 90 plus a space exceeds 100. A 50-wide word is instead pushed back to
            // the next line. A word wider than 100 is kept only while wordCount is 0, so it is
            // pushed back at most once and then fills an overlong line.
            if (this.lineWidth <= this.maxWidth) {
                this.lineText = this.lineText + word;

                if (this.lineWidth + fonts[fontIndex].getSpaceWidth() > this.maxWidth) {
                    this.atEnd = true;
                } else {
                    addSpace = true;
                    ++this.wordCount;
                }
            } else if (this.wordWidth > this.maxWidth) {
                if (this.wordCount == 0) {
                    this.lineText = this.lineText + word;
                } else {
                    this.textPos = wordStart;
                    this.lineWidth -= this.wordWidth;
                }

                this.atEnd = true;
            } else {
                this.textPos = wordStart;
                this.lineWidth -= this.wordWidth;
                this.atEnd = true;
            }

            if (!this.atEnd && addSpace) {
                this.lineText = this.lineText + " ";
                this.lineWidth += fonts[fontIndex].getSpaceWidth();
            }
        }

        // atEnd only closes this line; callers detect the end of the text through textPos.
        this.atEnd = false;
    }

    /**
     * Draws without any animation effect.
     */
    public final int drawText(Graphics g, String str, int x, int y, int anchor) {
        return drawTextAligned(g, str, x, y, anchor, -1);
    }

    /**
     * effect 0 widens spacing with the animated amplitude, 1 adds the vertical wave, -1 draws
     * plainly. Returns the number of lines drawn.
     */
    public final int drawTextAligned(Graphics g, String str, int x, int y, int anchor, int effect) {
        // Left x for the first line, measured up to the first break.
        int drawX = alignedX(str, anchor, x, effect);
        int drawY = y;
        int lines = 1;
        // Drawing with the device font first resets g to its default font.
        if (fonts[fontIndex].isColorFont()) {
            g.setFont(null);
        }

        for (int ch = 0; ch < str.length(); ++ch) {
            char character = str.charAt(ch);
            int length = str.length();
            if (character == '^') {
                // markers are not drawn
            } else if (character == '\\' && ch + 1 < length && str.charAt(ch + 1) == 'n') {
                // A break moves down one line pitch and re-aligns the remainder. For a, b,
                // backslash, n, c, ch 2 becomes 4 for the substring, then 3, and the loop
                // increment resumes at the c in position 4.
                drawY += fonts[fontIndex].getWordMargin();
                ch += 2;
                String rest = str.substring(ch);
                drawX = alignedX(rest, anchor, x, effect);
                --ch;
                ++lines;
            } else if (character == ' ') {
                // Spaces cost their advance only, with no effect spacing, and are never drawn.
                drawX += fonts[fontIndex].getCharAdvance(character);

            } else if (fonts[fontIndex].isColorFont()) {
                int advance;
                if ((advance = fonts[fontIndex].getCharAdvance(character)) != 0 && advance + drawX > 0) {
                    // Glyphs past the right screen edge are skipped up to the next line break;
                    // glyphs partly off the left edge are still drawn.
                    if (drawX > Main.GameCanvas.screenWidth) {
                        continue;
                    }

                    int waveY = 0;

                    if (effect == 1) {
                        waveY = fonts[fontIndex].stepWaveOffset(ch == 0);
                    }

                    g.setColor(0);
                    g.drawString(character + "", drawX - 1, drawY + waveY, 0);
                    g.drawString(character + "", drawX + 1, drawY + waveY, 0);
                    g.drawString(character + "", drawX, drawY + waveY + 1, 0);
                    g.drawString(character + "", drawX, drawY + waveY - 1, 0);
                    g.setColor(0);
                    g.drawString(character + "", drawX, drawY + waveY, 0);
                    g.setColor(0);
                }

                drawX += fonts[fontIndex].getCharAdvance(character);
                if (effect == 0) {
                    drawX += fonts[fontIndex].getAmplitude();
                } else {
                    drawX += fonts[fontIndex].getXOffset();
                }
            } else {
                int[] glyph;
                if ((glyph = fonts[fontIndex].getGlyphCoords(character)) != null) {

                    int waveY = 0;

                    if (effect == 1) {
                        // The wave step comes before the off-screen tests, so skipped glyphs still
                        // move the wave phase.
                        waveY = fonts[fontIndex].stepWaveOffset(ch == 0);
                    }

                    // A glyph ending at or left of x 0 is not drawn but still advances drawX.
                    if (fonts[fontIndex].getCharAdvance(character) + drawX > 0) {
                        if (drawX > Main.GameCanvas.screenWidth) {
                            continue;
                        }

                        // The first four glyph fields pass through unchanged; the last two offset
                        // the draw position, with the wave added vertically.
                        Main.GameCanvas.drawImageRegion(g,
                                fonts[fontIndex].getImage(),
                                glyph[0],
                                glyph[1],
                                glyph[2],
                                glyph[3],
                                drawX + glyph[4],
                                drawY + glyph[5] + waveY,
                                0,
                                0);
                    }
                }

                drawX += fonts[fontIndex].getCharAdvance(character);
                // Effect 0 uses the animated amplitude in place of xOffset and steps it only on
                // the string's first character.
                if (effect == 0) {
                    boolean wave = ch == 0;
                    drawX += fonts[fontIndex].stepAmplitude(wave);
                } else {
                    drawX += fonts[fontIndex].getXOffset();
                }
            }
        }

        return lines;
    }

    /**
     * Returns the y just below the last drawn line.
     */
    public final int drawWrapped(Graphics g, String str, int x, int y, int anchor, int w, int semiSpacing) {
        return drawWrappedLines(g, str, x, y, anchor, w, semiSpacing, -1, -1, -1);
    }

    private int drawWrappedLines(Graphics g, String str, int x, int y, int anchor, int w, int semiSpacing, int firstLine, int lineCount, int color) {
        // Null text is drawn as a fixed placeholder word.
        if (str == null) {
            str = "vacio";
        }
        int lastY = y;

        resetLayout(str, w);

        try {
            while (this.textPos < this.text.length()) {
                layoutLine();

                if (this.lineNumber >= -1) {
                    // y advances by the lines drawn times the line pitch plus semiSpacing: line
                    // height 10, spacing 2 and semiSpacing 1 move down 13 per line.
                    lastY += this.drawTextAligned(g, this.lineText, x, lastY, anchor, -1) * (fonts[fontIndex].getWordMargin() + semiSpacing);
                }

                ++this.lineNumber;
            }
        } catch (Exception ex) {
            // On failure, drawing stops and the y reached so far is returned.
            System.out.println("error: word: " + lineNumber + " char:" + this.textPos);
            ex.printStackTrace();
        }

        return lastY;
    }

    /**
     * Every line but the last costs line height plus spacing, and the last only line height: three
     * lines of height 10 with spacing 2 give 12 + 12 + 10 = 34.
     */
    public final int getTextHeight(String str, int w, int u) {
        int hy = 0;
        resetLayout(str, w);

        try {
            while (textPos < this.text.length()) {
                layoutLine();

                int alignedX;

                // A line that ended at a break is rescanned, counting further breaks in its text;
                // any other line counts once.
                if (hasNewline) {
                    int i = 0;
                    String line;
                    int lines;
                    for (line = this.lineText, i = 0, alignedX = 0, lines = 1;
                            i < line.length();
                            ++i) {
                        char c;
                        if ((c = line.charAt(i)) == '^') {
                            // markers take no space
                        } else {
                            if (c == '\\' && i + 1 < line.length() && line.charAt(i + 1) == 'n') {
                                i += 2;
                                alignedX = alignedX(line.substring(i), 0, 0, -1);
                                --i;
                                ++lines;
                            } else if (c == ' ') {
                                alignedX += fonts[fontIndex].getSpaceWidth();
                            } else {

                                int[] glyph;
                                if ((glyph = fonts[fontIndex].getGlyphCoords(c)) != null && fonts[fontIndex].getCharAdvance(c) + alignedX > 0) {
                                    if (fonts[fontIndex].getCharAdvance(c) + alignedX > Main.GameCanvas.screenWidth) {
                                        break;
                                    }
                                }

                                if (glyph != null) {
                                    alignedX += fonts[fontIndex].getCharAdvance(c);
                                } else {
                                    alignedX += fonts[fontIndex].getSpaceWidth();
                                }

                                alignedX += fonts[fontIndex].getXOffset();
                            }
                        }
                    }

                    // alignedX is reused here to carry the line count.
                    alignedX = lines;
                } else {
                    alignedX = 1;
                }

                int lineCount = alignedX;
                // textPos at the end of the text marks the last line.
                hy += lineCount * (this.textPos < this.text.length() ? fonts[fontIndex].getWordMargin()
                        : fonts[fontIndex].getLineHeight());
            }
        } catch (Exception ex) {
            System.out.println("error: word: " + lineText + " char:" + this.textPos);
            ex.printStackTrace();
        }

        return hy;
    }

    /**
     * Widest laid-out line of str wrapped to w, in the same units layoutLine uses.
     */
    public final int getMaxLineWidth(String str, int w) {
        int max = 0;
        resetLayout(str, w);

        try {
            while (textPos < this.text.length()) {
                layoutLine();

                if (this.lineWidth > max) {
                    max = this.lineWidth;
                }
            }
        } catch (Exception ex) {
            System.out.println("error: word: " + lineText + " char:" + this.textPos);
            ex.printStackTrace();
        }

        return max;
    }

    /**
     * Width up to the first break, without wrapping. Spaces cost their advance, other glyphs their
     * advance plus xOffset, and a '^' skips itself and the character after it.
     */
    public static int measureWidth(String str) {
        int w = 0;
        for (int i = 0; i < str.length(); ++i) {
            if (str.charAt(i) == '\\' && i + 1 < str.length() && str.charAt(i + 1) == 'n') {
                return w;
            }
            if (str.charAt(i) == '^') {
                i++;
            } else {
                w += fonts[fontIndex].getCharAdvance(str.charAt(i));
                if (str.charAt(i) != ' ') {
                    w += fonts[fontIndex].getXOffset();
                }
            }
        }

        return w;
    }

    /**
     * Stores each wrapped line of str into words from index on, as raw source text including
     * markers, break sequences and the consumed trailing space. It stops when the text or the
     * array runs out, and an exception ends it quietly.
     */
    public final void splitWords(String str, String[] words, int index, int w) {
        resetLayout(str, w);
        if (words == null) {
            return;
        }
        try {
            do {
                if (this.textPos >= this.text.length()) {
                    return;
                }
                int start = this.textPos;
                layoutLine();
                words[index] = str.substring(start, this.textPos);
                ++index;
            } while (index < words.length);
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Left x for str anchored at x: anchor 1 centres, 2 right-aligns, and any other value returns
     * x. Only text before the first break counts, skipping markers and a space that is the last
     * character of str. Width 40 at x 100 gives 80 centred and 60 right-aligned.
     */
    private static int alignedX(String str, int anchor, int x, int effect) {
        int textWidth = x;
        if (anchor != 0) {
            int width = 0;
            boolean newline = false;
            for (int i = 0; i < str.length() && !newline; ++i) {
                char ch = str.charAt(i);
                int length = str.length();
                if ((i != length - 1 || ch != ' ') && ch != '^') {
                    if (ch == '\\' && i + 1 < length && str.charAt(i + 1) == 'n') {
                        newline = true;
                    } else {
                        width += fonts[fontIndex].getCharAdvance(ch);
                        if (ch != ' ') {
                            width += fonts[fontIndex].getXOffset();

                            if (effect == 0) {
                                // Measuring with effect 0 also steps the amplitude, so a granted
                                // tick can be used up here, on the first character, before drawing
                                // starts.
                                width += fonts[fontIndex].stepAmplitude(i == 0);
                            }
                        }
                    }
                }
            }
            if (anchor == 1) {
                textWidth = x - width / 2;
            } else if (anchor == 2) {
                textWidth = x - width;
            }
        }
        return textWidth;
    }

    public static int getLineHeight() {
        return fonts[fontIndex].getLineHeight();
    }

    public static int getHalfLineHeight() {
        return fonts[fontIndex].getLineHeight() >> 1;
    }

    /**
     * Gap added to the line height to form the line pitch.
     */
    public static int getLeading() {
        return fonts[fontIndex].getLineSpacing();
    }
}
