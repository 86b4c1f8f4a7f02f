package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Animation data of one pool id, shared by every sprite with that id. The animation file holds the
 * arrays in field order, each as a short count followed by that many shorts.
 */
public final class SpriteData {

    public short[] frameRanges;
    public short[] cells;
    public short[] cellParts;
    public short[] parts;
    public short[] imageRects;
    public short[] arcs;
    public short[] lines;
    public short[] markers;
    public short[] roundRects;
    public Image image;
    public String name;
    private String imagePath;

    /**
     * Reads only the animation arrays, in the order the file holds them; the image stays null
     * until reset loads it.
     */
    public static SpriteData load(String imagePath, String animationPath) throws IOException {
        SpriteData data = new SpriteData();
        data.name = animationPath;
        data.imagePath = imagePath;
        DataInputStream in = new DataInputStream(data.getClass().getResourceAsStream(animationPath));
        data.frameRanges = readArray(in);
        data.cells = readArray(in);
        data.cellParts = readArray(in);
        data.parts = readArray(in);
        data.imageRects = readArray(in);
        data.arcs = readArray(in);
        data.lines = readArray(in);
        data.markers = readArray(in);
        data.roundRects = readArray(in);
        in.close();
        return data;
    }

    private static short[] readArray(DataInputStream in) throws IOException {
        // The count comes first. A negative count throws NegativeArraySizeException, and a file
        // that ends early throws EOFException.
        short[] values = new short[in.readShort()];
        for (int i = 0; i < values.length; ++i) {
            values[i] = in.readShort();
        }
        return values;
    }

    /**
     * Loads the image when it is not loaded yet or Sprite.clearImages has dropped it.
     */
    public final void reset() {
        // A loaded image is kept, so it is decoded again only after it has been set back to null.
        if (this.image == null) {
            this.image = Main.GameCanvas.loadImage(this.imagePath);
        }
    }
}
