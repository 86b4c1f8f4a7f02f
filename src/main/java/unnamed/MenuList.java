/*
 * Paints a vertical menu from the labels and sizes kept by Menu. Each visible label is drawn
 * through the text renderer, and an animated cursor sprite sits to the left of the highlighted one
 * under every alignment. A choice reported by Menu is held back until the cursor's temporary
 * animation has played and the sprite is on frame 1 again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuList extends Menu {

    private boolean finished = false;
    /**
     * Shadows Menu's field: the highlighted row is read through super.selectedIndex, while this
     * value serves as the font index for the highlighted label.
     */
    private int selectedIndex;
    private Sprite cursor;

    public MenuList(int id, int type, int mode, int x, int y, int height,
            boolean modal) {
        super(x, y, -1, -1, 140, -1, 5, 0, true, mode);
        this.selectedIndex = 0;
        // Cursor sprite is built from shared resources; frame 1 is treated as its idle frame by
        // handlePointer.
        this.cursor = new Sprite(0, Main.ResourcePaths.dataFile6, Main.AnimationFiles.animationFiles[0], Main.AnimationFiles.animationFileCount);
        this.cursor.reset();
        this.cursor.gotoFrame(1);
        this.finished = false;
    }

    protected final void paintItems(Graphics g) {
        TextRenderer.setFontIndex(this.fontIndex);
        int itemY = this.anchorY;

        for (int index = this.scrollOffset; index < this.scrollOffset + this.visibleCount; ++index) {
            TextRenderer.setFontIndex(this.fontIndex);
            // Alignments 0, 1 and 2 make anchorX the left edge, centre or right edge of each
            // label. The cursor therefore moves left by none, half or all of the item width, then
            // by half the icon width plus 2. Centred, with anchorX 120, width 60 and icon 16, the
            // cursor x is 120 - 30 - 8 - 2 = 80. The cursor y is half the item height below the
            // item's top.
            switch (this.alignment) {
            case 0:
                if (index == super.selectedIndex) {
                    int cursorY = itemY + (this.itemBounds[index][1] >> 1);
                    int cursorX = this.anchorX - (Main.Layout.iconSize[0] >> 1) - 2;
                    this.cursor.setPosition(cursorX, cursorY);
                    this.cursor.paint(g);
                    TextRenderer.setFontIndex(this.selectedIndex);
                }

                Main.GameCanvas.textRenderer.drawWrapped(g, this.itemLabels[index], this.anchorX, itemY, 0, this.width, 0);
                break;
            case 1:
                if (index == super.selectedIndex) {
                    int cursorY = itemY + (this.itemBounds[index][1] >> 1);
                    int cursorX = this.anchorX - (this.itemBounds[index][0] >> 1) - (Main.Layout.iconSize[0] >> 1) - 2;
                    this.cursor.setPosition(cursorX, cursorY);
                    this.cursor.paint(g);
                    TextRenderer.setFontIndex(this.selectedIndex);
                }

                Main.GameCanvas.textRenderer.drawWrapped(g, this.itemLabels[index], this.anchorX, itemY, 1, this.width, 0);
                break;
            case 2:
                if (index == super.selectedIndex) {
                    int cursorY = itemY + (this.itemBounds[index][1] >> 1);
                    int cursorX = this.itemBounds[index][0];
                    cursorX = this.anchorX - cursorX - (Main.Layout.iconSize[0] >> 1) - 2;
                    this.cursor.setPosition(cursorX, cursorY);
                    this.cursor.paint(g);
                    TextRenderer.setFontIndex(this.selectedIndex);
                }

                Main.GameCanvas.textRenderer.drawWrapped(g, this.itemLabels[index], this.anchorX, itemY, 2, this.width, 0);
            }

            // Advance by this item's height plus spacing; itemBounds must cover every visible
            // index.
            itemY += this.itemBounds[index][1];
            itemY += this.itemSpacing;
        }

        // Each case hands paintArrows the horizontal centre of the list area.
        switch (this.alignment) {
        case 0:
            this.paintArrows(g, this.anchorX + (this.width >> 1));
            break;
        case 1:
            this.paintArrows(g, this.anchorX);
            break;
        case 2:
            this.paintArrows(g, this.anchorX - (this.width >> 1));
        }

    }

    /**
     * The cursor advances on every call. While a choice is pending Menu input is not polled, and
     * true is returned once, on the call that finds frame 1.
     */
    public final boolean handlePointer() {
        this.cursor.advance();
        if (!this.finished) {
            this.finished = super.handlePointer();
            if (this.finished) {
                this.cursor.playTemporary(2);
            }
        }

        if (this.finished && this.cursor.getFrame() == 1) {
            this.finished = false;
            return true;
        } else {
            return false;
        }
    }

}
