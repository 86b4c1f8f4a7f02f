/*
 * Shows up to 100 wrapped text lines in a fixed-width box with pixel-step scrolling and a scroll
 * bar. addLine wraps text into the lines array through the game's text renderer, and then layout
 * recounts the lines and resets the scroll. scroll, called while up or down is held, moves
 * scrollOffset by 5 pixels and derives topIndex from it. paint draws from topIndex using that
 * offset and adds the bar when there are more lines than visible rows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollableList {
    private int x;
    private int y;
    private int width;
    private int height;
    private boolean showBorder;
    private boolean showHighlight;
    private int unusedInt = 0;
    private int highlightColor = 15002604;
    private int margin;
    private int alignment;
    private int textX;
    private int fontIndex;
    private String[] lines;
    private int topIndex;
    private int visibleCount;
    private int lineHeight;
    private int lineCount;
    private int totalHeight;
    private int scrollOffset = 0;
    private boolean dirty = false;

    /**
     * Only fontIndex, x and height are used; y and width are fixed at 200 and the other arguments
     * are ignored.
     */
    public ScrollableList(int fontIndex, int x, int unusedI, int unusedI1, int height, int unusedI2, int unusedI3, boolean unusedFlag, boolean unusedFlag1) {
        this.lines = new String[100];
        this.fontIndex = fontIndex;
        this.x = x;
        this.y = 200;
        this.width = 200;
        this.height = height;
        this.margin = 6;
        this.showBorder = false;
        this.alignment = 1;
        this.showHighlight = false;
        // alignment is always 1 here, so textX ends as x + 100, the box's horizontal centre.
        this.textX = this.x + this.margin;
        if (this.alignment == 1) {
            this.textX = this.x + (this.width >> 1);
        } else if (this.alignment == 2) {
            this.textX = this.x + this.width - (this.margin << 1);
        }
        layout();
    }

    private void layout() {
        this.topIndex = 0;
        this.visibleCount = 0;
        this.totalHeight = 0;
        this.scrollOffset = 0;
        this.lineHeight = TextRenderer.getLineHeight() + TextRenderer.getLeading();
        // Stops at the first count whose rows plus both margins reach height; with height 100,
        // lineHeight 12 and margin 6 that is 8, since 8*12+12 = 108.
        while (((this.visibleCount * this.lineHeight) + (this.margin << 1)) < this.height) {
            this.visibleCount++;
        }
        this.lineCount = 0;
        // lineCount and totalHeight come from counting the leading non-null entries.
        while (this.lineCount < 100 && this.lines[this.lineCount] != null) {
            this.totalHeight += this.lineHeight;
            this.lineCount++;
        }
    }

    public final void clear() {
        this.lineCount = 0;
        while (this.lineCount < 100) {
            this.lines[this.lineCount] = null;
            this.lineCount++;
        }
        layout();
    }

    public final void addLine(String s) {
        // After release sets lines to null, adding lines does nothing.
        if (this.lineCount >= 100 || this.lines == null) {
            return;
        }
        // Rows go in from index lineCount at a wrap width of 188 pixels, which is 200 less both
        // margins. The increment below is overwritten when layout recounts the entries, and layout
        // also scrolls back to the top.
        Main.GameCanvas.textRenderer.splitWords(s, this.lines, this.lineCount, this.width - (this.margin << 1));
        this.lineCount++;
        layout();
        System.gc();
    }

    public final void setClipArea(Graphics graphics) {
        graphics.setClip(this.x - 1, this.y - 1, this.width + 8, this.height + 2);
    }

    public final void paint(Graphics graphics) {
        TextRenderer.setFontIndex(this.fontIndex);
        if (this.showBorder) {
            graphics.setColor(0);
            graphics.drawRect(this.x - 1, this.y - 1, this.width + 2, this.height + 2);
        }
        setClipArea(graphics);
        // rowY still advances over the rows above topIndex, so the first drawn row sits at its
        // true scrolled position. With scrollOffset -30 and lineHeight 12, topIndex is 2 and that
        // row lands at y + 6 - 30 + 24 = y.
        int rowY = this.y + this.margin + this.scrollOffset;
        int visibleDrawn = 0;
        for (int index = 0; index < this.lineCount; index++) {
            if (index >= this.topIndex) {
                if (visibleDrawn >= this.visibleCount) {
                    break;
                }
                visibleDrawn++;
                Main.GameCanvas.textRenderer.drawText(graphics, this.lines[index], this.textX, rowY, this.alignment);
            }
            rowY += this.lineHeight;
        }
        // Restores the full-screen clip for the bar and for whatever is drawn after this list.
        graphics.setClip(0, 0, Main.GameCanvas.screenWidth, Main.GameCanvas.screenHeight);
        if (this.visibleCount >= this.lineCount) {
            return;
        }
        // With 10 lines of 12 pixels and height 100, the track is 8 + 108*100/120 = 98 pixels
        // tall, centred vertically on the box.
        int thumbHeight = 8 + (((this.totalHeight - this.lineHeight) * this.height) / this.totalHeight);
        int thumbY = (this.y + (this.height / 2)) - (thumbHeight / 2) - 2;
        graphics.setColor(9394457);
        graphics.fillRoundRect((this.x + this.width) - 2, thumbY, 4, thumbHeight, 2, 2);
        int thumbOffset = 0;
        if (this.scrollOffset < 0) {
            // The knob moves down in proportion to the scrolled distance: scrollOffset -30 gives
            // 30*100/120 = 25 pixels.
            thumbOffset = 0 + ((Main.RandomUtil.absolute(this.scrollOffset) * this.height) / this.totalHeight);
        }
        graphics.setColor(12683264);
        graphics.fillArc((this.x + this.width) - 5, thumbY + thumbOffset, 8, 8, 0, 360);
        if (!this.showHighlight) {
            return;
        }
        graphics.setColor(this.highlightColor);
        graphics.drawLine(this.x + 10, (this.y + this.height) - 1, (this.x + this.width) - 20, (this.y + this.height) - 1);
    }

    public final void scroll() {
        // Uses > while paint uses >=, so a list that exactly fills the box still accepts
        // scrolling.
        if (this.visibleCount > this.lineCount) {
            return;
        }
        if (Main.GameCanvas.input.isUpHeld()) {
            if (this.scrollOffset < 0) {
                // Offsets move in steps of 5 from 0, so scrolling up stops exactly at 0.
                this.scrollOffset += 5;
            }
        } else if (Main.GameCanvas.input.isDownHeld() && Main.RandomUtil.absolute(this.scrollOffset) < this.totalHeight - this.lineHeight) {
            this.scrollOffset -= 5;
        }
        if (this.scrollOffset < 0) {
            // Integer division truncates toward zero: -30 / 12 is -2, giving topIndex 2.
            this.topIndex = Main.RandomUtil.absolute(this.scrollOffset / this.lineHeight);
        } else {
            this.topIndex = 0;
        }
    }

    public final void release() {
        this.lines = null;
        System.gc();
    }
}
