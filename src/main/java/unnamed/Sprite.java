/*
 * Draws animated sprites whose data sits in a static SpriteData pool indexed by id. Every sprite
 * built with the same id shares one entry, so reset, clearImages and dispose affect them all. An
 * animation is a first/last cell pair in frameRanges. Each cell has four ints in cells: the first
 * selects a part range in cellParts and the second gives a duration in hundreds of now units.
 * advance steps subFrame through the cells over time. paint walks the current cell's parts,
 * offsetting each by the sprite's position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Sprite {
    private static SpriteData[] pool;
    private int dataId;
    private int frame;
    private int subFrame;
    private int frameCount;
    private boolean finished = false;
    private long lastTick;
    private int cellIndex;
    private int x;
    private int y;
    private int savedFrame;
    private boolean restoreOnEnd;

    public Sprite(int id, String imagePath, String animationPath, int x, int y, int poolSize) {
        loadData(id, imagePath, animationPath, poolSize);
        this.x = x;
        this.y = y;
    }

    /**
     * x and y stay 0 until setPosition is called.
     */
    public Sprite(int id, String imagePath, String animationPath, int poolSize) {
        loadData(id, imagePath, animationPath, poolSize);
    }

    private void loadData(int id, String imagePath, String animationPath, int poolSize) {
        if (pool == null) {
            // The first sprite created fixes the pool size, and later poolSize values are ignored.
            pool = new SpriteData[poolSize];
        }
        if (id >= pool.length) {
            System.out.println("id de pool mayor al permitido.. se expande el pool de datos.. evitarlo por favor");
            // An id past the end grows the pool to exactly id + 1 entries and keeps the existing
            // data.
            SpriteData[] expanded = new SpriteData[id + 1];
            for (int index = 0; index < pool.length; index++) {
                expanded[index] = pool[index];
            }
            pool = expanded;
        }
        try {
            this.dataId = id;
            // Data loads only once per id, so the paths given by later sprites with a loaded id
            // are ignored. If loading throws, the error is printed and the slot stays null.
            if (pool[this.dataId] == null) {
                pool[this.dataId] = SpriteData.load(imagePath, animationPath);
            }
        } catch (Exception e) {
            System.out.println("error al tratar de crear data de sprites");
            e.printStackTrace();
        }
    }

    private void setFrame(int frameIndex) {
        // Indices outside the animation count, half of frameRanges' length, are ignored and leave
        // the current animation running.
        if (frameIndex < 0 || frameIndex >= pool[this.dataId].frameRanges.length >>> 1) {
            return;
        }
        this.frame = frameIndex;
        int pos = this.frame << 1;
        // Both ends of a range are inclusive: a range of 4 to 7 gives 4 cells.
        this.frameCount = (pool[this.dataId].frameRanges[pos + 1] - pool[this.dataId].frameRanges[pos]) + 1;
        setSubFrame(0);
        this.finished = false;
    }

    public final int getFrame() {
        return this.frame;
    }

    public final int getSubFrame() {
        return this.subFrame;
    }

    public final void setSubFrame(int sub) {
        this.subFrame = sub;
        this.lastTick = Main.GameCanvas.now;
        // The absolute cell is the animation's first cell plus sub; sub is not range-checked.
        int cell = pool[this.dataId].frameRanges[this.frame << 1] + sub;
        this.cellIndex = pool[this.dataId].cells[cell << 2];
    }

    public final void advance() {
        // A temporary animation is swapped for the saved one on the call after finished was set,
        // before its last cell's duration is checked.
        if (this.restoreOnEnd && this.finished) {
            restoreFrame();
        }
        int cell = pool[this.dataId].frameRanges[this.frame << 1] + this.subFrame;
        // Waits until the elapsed time, in whole hundreds of now units, reaches the cell's
        // duration; a duration of 3 needs at least 300.
        if (((Main.GameCanvas.now - this.lastTick) / 100) < pool[this.dataId].cells[(cell << 2) + 1]) {
            return;
        }
        this.lastTick = Main.GameCanvas.now;
        // finished is set when stepping onto the last cell: with 4 cells, on the step from
        // subFrame 2 to 3. A one-cell animation is finished on its first step.
        if (this.subFrame >= (this.frameCount - 2)) {
            this.finished = true;
        }
        if (this.subFrame >= (this.frameCount - 1)) {
            setSubFrame(0);
        } else {
            setSubFrame(this.subFrame + 1);
        }
    }

    public final void gotoFrame(int newFrame) {
        // Restoring first clears restoreOnEnd, so the new animation keeps playing instead of being
        // swapped back.
        if (this.restoreOnEnd) {
            restoreFrame();
        }
        setFrame(newFrame);
    }

    public final void playTemporary(int tempFrame) {
        // Checked here as well so that an invalid index neither saves the frame nor sets
        // restoreOnEnd. A second call during a temporary animation saves that temporary one.
        if (tempFrame < 0 || tempFrame >= pool[this.dataId].frameRanges.length >>> 1) {
            return;
        }
        this.restoreOnEnd = true;
        this.savedFrame = this.frame;
        setFrame(tempFrame);
    }

    private void restoreFrame() {
        this.restoreOnEnd = false;
        setFrame(this.savedFrame);
    }

    public final void paint(Graphics graphics) {
        // Without an image nothing is drawn, not even the non-image primitives.
        if (pool[this.dataId].image == null) {
            System.out.println(new StringBuffer().append("no hay imagenes cargadas para esta sprite: ").append(pool[this.dataId].name).toString());
            return;
        }
        short primIndex;
        short baseX;
        short baseY;
        byte flags;
        // cellParts holds a start and end offset into parts for each cell, and each part takes
        // four shorts: primitive index, x, y and flags.
        int pos = pool[this.dataId].cellParts[this.cellIndex << 1];
        while (pos < pool[this.dataId].cellParts[(this.cellIndex << 1) + 1]) {
            primIndex = pool[this.dataId].parts[pos++];
            baseX = pool[this.dataId].parts[pos++];
            baseY = pool[this.dataId].parts[pos++];
            flags = (byte) pool[this.dataId].parts[pos++];
            // Even flags draw an image region, and bits 1 and 2 choose the transform: 1 gives 2, 2
            // gives 3, and any other value gives 0.
            if ((flags & 1) == 0) {
                byte flip = (byte) ((flags & 7) >> 1);
                // imageRects holds source x, y, width and height for each primitive.
                int at = primIndex << 2;
                short srcX = pool[this.dataId].imageRects[at++];
                short srcY = pool[this.dataId].imageRects[at++];
                short srcW = pool[this.dataId].imageRects[at++];
                short srcH = pool[this.dataId].imageRects[at];
                int transform = 0;
                int drawX = baseX + this.x;
                int drawY = baseY + this.y;
                if (flip == 1) {
                    transform = 2;
                } else if (flip == 2) {
                    transform = 3;
                }
                Main.GameCanvas.drawImageRegion(graphics, pool[this.dataId].image, srcX, srcY, srcW, srcH, drawX, drawY, transform, 0);
            } else if (flags == 1 || flags == 3) {
                int off = primIndex * 5;
                int arcW = pool[this.dataId].arcs[off];
                int arcH = pool[this.dataId].arcs[off + 1];
                int startAngle = pool[this.dataId].arcs[off + 2];
                int arcAngle = pool[this.dataId].arcs[off + 3];
                int colour = pool[this.dataId].arcs[off + 4];
                boolean fill = flags == 3;
                int ax = baseX + this.x;
                int ay = baseY + this.y;
                graphics.setColor(colour);
                if (fill) {
                    graphics.fillArc(ax, ay, arcW, arcH, startAngle, arcAngle);
                } else {
                    graphics.drawArc(ax, ay, arcW, arcH, startAngle, arcAngle);
                }
            } else if (flags == 5) {
                int off = primIndex * 3;
                int endX = pool[this.dataId].lines[off];
                int endY = pool[this.dataId].lines[off + 1];
                int colour = pool[this.dataId].lines[off + 2];
                graphics.setColor(colour);
                // The part's point and the stored end point both take the sprite's x and y offsets.
                graphics.drawLine(baseX + this.x, baseY + this.y, endX + this.x, endY + this.y);
            } else if (flags == 7 || flags == 9) {
                // Only the first two of the three marker values are used, to centre the
                // Main.Animal.drawSwing call on the part.
                int off = primIndex * 3;
                int imgW = pool[this.dataId].markers[off];
                int imgH = pool[this.dataId].markers[off + 1];
                Main.Animal.drawSwing(graphics, baseX + (imgW >> 1) + this.x, baseY + (imgH >> 1) + this.y);
            } else if (flags == 11 || flags == 13) {
                // roundRects holds width, height, arc width, arc height and colour for each
                // primitive; flag 13 fills and 11 outlines.
                int off = primIndex * 5;
                int rw = pool[this.dataId].roundRects[off];
                int rh = pool[this.dataId].roundRects[off + 1];
                int arcW = pool[this.dataId].roundRects[off + 2];
                int arcH = pool[this.dataId].roundRects[off + 3];
                int colour = pool[this.dataId].roundRects[off + 4];
                boolean fill = flags == 13;
                int rx = baseX + this.x;
                int ry = baseY + this.y;
                graphics.setColor(colour);
                if (fill) {
                    graphics.fillRoundRect(rx, ry, rw, rh, arcW, arcH);
                } else {
                    graphics.drawRoundRect(rx, ry, rw, rh, arcW, arcH);
                }
            }
        }
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void reset() {
        // Acts on the shared pool entry, so every sprite with this id is affected.
        pool[this.dataId].reset();
    }

    public final void clearImages() {
        pool[this.dataId].image = null;
    }

    public final void dispose() {
        // Empties the shared slot; a later construction with this id loads the data again.
        pool[this.dataId] = null;
    }
}
