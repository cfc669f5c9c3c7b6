/*
 * Collects frames cut from numbered image strips into one table keyed by frame number, optionally
 * with pre-mirrored copies. Other transformed variants are built on demand through the platform
 * Resources implementation and cached in the same table. loadFrames must run before getFrame, and
 * the flip flag from the most recent loadFrames call governs lookups for all frames.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class AnimationSet {
    private Hashtable frames = new Hashtable();
    private int frameCount = 0;
    private boolean flipped;
    private Resources transformer = Resources.getInstance();

    /**
     * Loads baseName.1, baseName.2 and so on until an image is missing, and returns the number of
     * the first frame added. With flip set, a 160-pixel strip of 20-pixel frames yields 4 frames.
     */
    public int loadFrames(String baseName, int frameWidth, boolean flip) {
        int frameIndex = 1;
        int firstFrame = frameCount;

        for (; ; ) {
            Image img = Resources.loadImage(baseName + "." + frameIndex);
            if (img == null)
                return firstFrame;

            int frameHeight = img.getHeight();
            int numFrames = img.getWidth() / frameWidth;
            flipped = flip;
            if (flipped)
                numFrames = numFrames / 2;

            for (int i = 0; i < numFrames; i++) {
                frames.put(new Integer(frameCount),
                        transformer.transformImage(img, i * frameWidth, 0, frameWidth, frameHeight, 0));

                // the second half of the strip holds the mirrored frames
                if (flipped)
                    frames.put(new Integer(frameCount | 0x100),
                            transformer.transformImage(img, (i + numFrames) * frameWidth, 0, frameWidth, frameHeight, 0));
                frameCount++;
            }
            frameIndex++;
        }
    }

    /**
     * Each transform is cached under frameIndex | transform. A miss is built from the stored
     * frame, or from its mirrored copy when flipping is active and transform contains 0x100.
     * Unknown frames give null.
     */
    public Image getFrame(int frameIndex, int transform) {
        Image img = (Image) frames.get(new Integer(frameIndex | transform));
        if (img == null) {
            Image source = (Image) frames.get(new Integer(frameIndex | (transform & (flipped ? 0x100 : 0))));
            if (source == null)
                return null;
            int w = source.getWidth();
            int h = source.getHeight();
            img = transformer.transformImage(source, 0, 0, w, h, transform);
            frames.put(new Integer(frameIndex | transform), img);
        }
        return img;
    }

    public int getFrameCount() {
        return frameCount;
    }
}
