/*
 * Loads a bitmap font from a binary glyph table and a glyph image, then answers per-character
 * advances and glyph draw fields for TextRenderer. Records are stored in an array indexed directly
 * by character code. It also runs two text animations, a spacing amplitude and a vertical wave
 * offset. They step only after requestTick sets a static flag and once more than 50 units of
 * Main.GameCanvas.now have passed since the static lastTick. The flag and the timestamp are shared
 * by every instance and by both animations.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    private Image image;
    private int lineHeight;
    private int glyphs[][];
    private int xOffset;
    private int lineSpacing;

    /**
     * A failed image load is printed and leaves image null; by then the glyph table is already
     * loaded.
     */
    public BitmapFont(String dataPath, String glyphPath, int xOffset, int lineSpacing) {
        this.font = null;
        this.xOffset = xOffset;
        this.lineSpacing = lineSpacing;
        this.loadGlyphs(dataPath);

        try {
            this.image = Main.GameCanvas.loadImage(glyphPath);
        } catch (Exception ex) {
            System.err.println("error al intentar cargar: " + dataPath);
            ex.printStackTrace();
        }
    }

    public final int getLineHeight() {
        return this.lineHeight;
    }

    public final int getLineSpacing() {
        return this.lineSpacing;
    }

    public final int getXOffset() {
        return this.xOffset;
    }

    public final int getSpaceWidth() {
        // The table must reach code 32, otherwise this index is out of range.
        return this.glyphs[' '][7] + this.xOffset;
    }

    public final int getWordMargin() {
        return this.lineHeight + this.lineSpacing;
    }

    public final Image getImage() {
        return this.image;
    }

    public final int getCharAdvance(char c) {
        // Codes past the table give 0. Codes inside it but missing from the file land on an
        // all-zero row and give just xOffset. A stored advance of 5 with xOffset 1 gives 6.
        return c >= 0 && c < this.glyphs.length && this.glyphs[c] != null ? this.glyphs[c][7] + this.xOffset : 0;
    }

    public final void release() {
        this.glyphs = null;
        this.image = null;
    }

    /**
     * Reads one byte of line height and a big-endian 16-bit record count, then eight fields per
     * record: the code and the next two as big-endian 16-bit values, the other five as single
     * bytes, with field 7 being the advance.
     */
    private void loadGlyphs(String path) {
        int[][] entries = null;

        try {
            InputStream stream = this.getClass().getResourceAsStream(path);
            this.lineHeight = stream.read();
            int count = stream.read() << 8 | stream.read();
            entries = new int[count][8];

            for (int i = 0; i < entries.length; ++i) {
                for (int field = 0; field < 8; ++field) {
                    // the first three fields are stored as 16-bit values, the rest as single bytes
                    if (field != 0 && field != 1 && field != 2) {
                        entries[i][field] = stream.read();
                    } else {
                        entries[i][field] = stream.read() << 8 | stream.read();
                    }
                }
            }
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The table is sized by the highest code, not by the record count, and a later record with
        // the same code overwrites an earlier one.
        int maxCode = 0;

        for (int i = 0; i < entries.length; ++i) {
            if (entries[i][0] > maxCode) {
                maxCode = entries[i][0];
            }
        }

        this.glyphs = new int[maxCode + 1][8];

        for (int i = 0; i < entries.length; ++i) {
            int code = entries[i][0];

            for (int field = 0; field < 8; ++field) {
                this.glyphs[code][field] = entries[i][field];
            }
        }

    }

    /**
     * Hands out fields 1 to 6 in a new array; TextRenderer passes the first four to
     * drawImageRegion and adds the last two to the draw position. A space and codes past the table
     * give null.
     */
    public final int[] getGlyphCoords(char c) {
        if (c != ' ' && c >= 0 && c < this.glyphs.length && this.glyphs[c] != null) {
            int[] coords = new int[6];

            try {
                coords[0] = this.glyphs[c][1];
                coords[1] = this.glyphs[c][2];
                coords[2] = this.glyphs[c][3];
                coords[3] = this.glyphs[c][4];
                coords[4] = this.glyphs[c][5];
                coords[5] = this.glyphs[c][6];
                return coords;
            } catch (Exception ex) {
                System.out.println("Error al buscar letra:" + c);
                return null;
            }
        }
        return null;
    }

    public final boolean isColorFont() {
        return false;
    }
    /**
     * Static, so a step of either animation restarts the 50-unit wait for both.
     */
    private static long lastTick = Main.GameCanvas.now;
    private boolean waveUp = false;
    private int amplitude;

    /**
     * Each granted step moves amplitude by one or turns it at a limit, so from the start the steps
     * return 0, 1, 2, 3, 4, 5, 5, 4, 3, 2, 1, 1, 2. A call with tick true uses up the flag even
     * when the wait has not passed.
     */
    public final int stepAmplitude(boolean tick) {
        if (tick && tickReady) {
            tickReady = false;

            if (Main.GameCanvas.now - lastTick > 50) {
                lastTick = Main.GameCanvas.now;

                if (waveUp) {
                    if (amplitude >= 5) {
                        waveUp = false;
                    } else {
                        amplitude++;
                    }
                } else if (amplitude <= 1) {
                    waveUp = true;
                } else {
                    amplitude--;
                }
            }
        }
        return amplitude;
    }

    public final int getAmplitude() {
        return amplitude;
    }

    private boolean dirDown = false;
    private boolean offsetDirDown = false;
    private int offset = 0;
    private int waveOffset;

    /**
     * A granted call steps the base offset between -3 and 3 once the wait has passed, then copies
     * it into waveOffset. Other calls move waveOffset one place each, so successive glyphs get
     * their own phase. TextRenderer passes true only for the first character, so from base 1
     * moving up the glyphs get 1, 2, 3, 3, 2.
     */
    public final int stepWaveOffset(boolean tick) {
        if (tick && tickReady) {
            tickReady = false;

            if (Main.GameCanvas.now - lastTick > 50) {
                lastTick = Main.GameCanvas.now;
                if (dirDown) {
                    if (offset <= -3) {
                        dirDown = false;
                    } else {
                        offset--;
                    }
                } else {
                    if (offset >= 3) {
                        dirDown = true;
                    } else {
                        offset++;
                    }
                }
            }
            waveOffset = offset;
            offsetDirDown = dirDown;
            return waveOffset;
        } else if (offsetDirDown) {
            if (waveOffset <= -3) {
                offsetDirDown = false;
            } else {
                waveOffset--;
            }
        } else {
            if (waveOffset >= 3) {
                offsetDirDown = true;
            } else {
                waveOffset++;
            }
        }
        return waveOffset;
    }

    /**
     * Sets the shared flag; the next tick-true call of either animation clears it.
     */
    public static void requestTick() {
        tickReady = true;
    }
    private static boolean tickReady;
    public Font font = null;
}
