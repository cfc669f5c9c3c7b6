/*
 * Loads a horizontal strip of animation frames plus per-frame hit boxes from a resource file, and
 * draws and collision-tests the current frame. The loaded arrays and image are cached by file
 * name, so later sprites for the same file share them while keeping their own sequence, position
 * and frame code. A frame code selects a block of framesPerCode frames in the strip and an
 * alignment that changes how the anchor maps a position to the top-left screen corner. The frame
 * sequence gives indices within that block. Callers set the anchor before the position, because
 * setPosition uses the anchor stored at that moment.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {
    private Image image;
    /**
     * Indices within the current code's block; codeOffset is added to get an index into the whole
     * strip.
     */
    private int[] frameSequence;
    private int[] frameCodes;
    private int framesPerCode;
    private int sequenceIndex;
    private int frameTotal;
    private int codeOffset;
    private int screenX;
    private int screenY;
    private int anchorX;
    private int anchorY;
    private int posX;
    private int posY;
    /**
     * Current frame code, -1 until setFrameCode finds a match; odd values swap frame width and
     * height in getFrameWidth and getFrameHeight.
     */
    private int alignment;
    private int frameWidth;
    private int frameHeight;
    private boolean hidden;
    /**
     * Hit box edges for each strip frame, relative to the screen corner and read as signed bytes.
     */
    private int[] boxLeft;
    private int[] boxTop;
    private int[] boxRight;
    private int[] boxBottom;

    public AnimatedSprite(String fileName) {
        AnimatedSprite cached = Resources.getCachedSprite(fileName);
        if (cached == null) {
            try {
                InputStream is = this.getClass().getResourceAsStream(fileName);
                DataInputStream dis = new DataInputStream(is);

                // File layout: frames per code, number of codes, the code bytes, and four box
                // bytes per frame. Unless the image is already cached under this name, an int
                // length and the encoded image follow.
                this.framesPerCode = dis.readByte();
                byte numFrameCodes = dis.readByte();
                this.frameCodes = new int[numFrameCodes];
                for (int i = 0; i < numFrameCodes; i++) {
                    this.frameCodes[i] = dis.readByte();
                }

                this.boxLeft = new int[numFrameCodes * framesPerCode];
                this.boxTop = new int[numFrameCodes * framesPerCode];
                this.boxRight = new int[numFrameCodes * framesPerCode];
                this.boxBottom = new int[numFrameCodes * framesPerCode];
                for (int i = 0; i < numFrameCodes * framesPerCode; i++) {
                    boxLeft[i] = dis.readByte();
                    boxTop[i] = dis.readByte();
                    boxRight[i] = dis.readByte();
                    boxBottom[i] = dis.readByte();
                }
                this.image = Resources.getCachedImage(fileName);
                if (image == null) {
                    int len = dis.readInt();
                    byte[] data = new byte[len];
                    dis.readFully(data, 0, len);
                    image = Image.createImage(data, 0, len);
                    Resources.cacheImage(fileName, image);
                }
                dis.close();
            } catch (Exception e) {
            }
            Resources.cacheSprite(fileName, this);
        } else {
            framesPerCode = cached.framesPerCode;
            frameCodes = cached.frameCodes;
            boxLeft = cached.boxLeft;
            boxTop = cached.boxTop;
            boxRight = cached.boxRight;
            boxBottom = cached.boxBottom;
            image = cached.image;
        }
        // Resets to the default sequence 0..framesPerCode-1 at index 0.
        setFrames(null);
        this.screenX = 0;
        this.screenY = 0;
        this.anchorX = 0;
        this.anchorY = 0;
        this.posX = 0;
        this.posY = 0;
        this.alignment = -1;
        this.hidden = false;

        frameTotal = framesPerCode * frameCodes.length;
        // Frames are equal slices of the strip; a 128-pixel-wide image with 2 codes of 4 frames
        // gives 16-pixel frames.
        frameWidth = image.getWidth() / frameTotal;
        frameHeight = image.getHeight();
        // alignment is -1 here, so this searches for code 0. If no code is 0, alignment stays -1,
        // and setPosition leaves the screen corner unchanged until a valid code is set.
        setFrameCode(0);
    }

    /**
     * Draws only the current frame: the clip is narrowed to the frame rectangle and the whole
     * strip is drawn shifted left, so strip frame 3 with 16-pixel frames is drawn at screenX - 48.
     * Nothing is drawn when the frame lies outside the caller's clip, and that clip is restored
     * afterwards.
     */
    public void draw(Graphics g) {
        if (hidden)
            return;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int frame = frameSequence[sequenceIndex] + codeOffset;
        if (overlaps(screenX, screenX + getFrameWidth(), clipX, clipX + clipW) &&
                overlaps(screenY, screenY + getFrameHeight(), clipY, clipY + clipH)) {
            g.clipRect(screenX, screenY, getFrameWidth(), getFrameHeight());
            g.drawImage(image, screenX - frame * frameWidth, screenY, Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    public int getFrameWidth() {
        return ((alignment & 1) == 0) ? frameWidth : frameHeight;
    }

    public int getFrameHeight() {
        return ((alignment & 1) == 0) ? frameHeight : frameWidth;
    }

    public void setAnchor(int ax, int ay) {
        anchorX = ax;
        anchorY = ay;
    }

    /**
     * Stores the requested point and derives the top-left screen corner for the current alignment;
     * with alignment 0 and anchor (8, 8), position (100, 50) gives corner (92, 42).
     */
    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        switch (alignment) {
            case 0:
                this.screenX = x - anchorX;
                this.screenY = y - anchorY;
                break;
            case 1:
                this.screenX = x - anchorY;
                this.screenY = y - frameWidth + anchorX;
                break;
            case 2:
                this.screenX = x - frameWidth + anchorX;
                this.screenY = y - frameHeight + anchorY;
                break;
            case 3:
                this.screenX = x - frameHeight + anchorY;
                this.screenY = y - anchorX;
                break;
            case 4:
                this.screenX = x - frameWidth + anchorX;
                this.screenY = y - anchorY;
                break;
            case 5:
                this.screenX = x - anchorY;
                this.screenY = y - anchorX;
                break;
            case 6:
                this.screenX = x - anchorX;
                this.screenY = y - frameHeight + anchorY;
                break;
            case 7:
                this.screenX = x - frameHeight + anchorY;
                this.screenY = y - frameWidth + anchorX;
                break;
            default:
                break;
        }
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public int getScreenX() {
        return screenX;
    }

    /**
     * Copies the given sequence, or builds 0..framesPerCode-1 for null, and restarts at its first
     * entry.
     */
    public void setFrames(int[] seq) {
        if (seq == null) {
            frameSequence = new int[framesPerCode];
            for (int i = 0; i < framesPerCode; i++) {
                frameSequence[i] = i;
            }
        } else {
            frameSequence = new int[seq.length];
            for (int i = 0; i < frameSequence.length; i++) {
                frameSequence[i] = seq[i];
            }
        }
        sequenceIndex = 0;
    }

    public int getSequenceLength() {
        return frameSequence.length;
    }

    public void setSequenceIndex(int i) {
        if ((i < 0) || (i >= frameSequence.length))
            return;
        sequenceIndex = i;
    }


    /**
     * Returns true when the sequence wraps back to its start.
     */
    public boolean nextFrame() {
        sequenceIndex++;
        if (sequenceIndex >= frameSequence.length) {
            sequenceIndex = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * The last matching entry in frameCodes sets the alignment and block offset; an unknown code
     * leaves both unchanged. The screen corner is then recomputed from the stored position, so the
     * anchored point stays in place.
     */
    public void setFrameCode(int code) {
        if (code != alignment) {
            for (int i = 0; i < frameCodes.length; i++) {
                if (code == frameCodes[i]) {
                    alignment = code;
                    codeOffset = i * framesPerCode;
                }
            }
            setPosition(posX, posY);
        }
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Compares the hit boxes of both current frames placed at their screen corners; a hidden
     * sprite never collides.
     */
    public boolean collidesWith(AnimatedSprite other) {
        if (hidden || other.hidden)
            return false;
        int frame = frameSequence[sequenceIndex] + codeOffset;
        int otherFrame = other.frameSequence[other.sequenceIndex] + other.codeOffset;
        return overlaps(screenX + boxLeft[frame], screenX + boxRight[frame], other.screenX + other.boxLeft[otherFrame], other.screenX + other.boxRight[otherFrame]) &&
                overlaps(screenY + boxTop[frame], screenY + boxBottom[frame], other.screenY + other.boxTop[otherFrame], other.screenY + other.boxBottom[otherFrame]);
    }

    /**
     * Strict interval test: ranges that only touch, such as 0-10 and 10-20, do not overlap.
     */
    private boolean overlaps(int x0, int x1, int x2, int x3) {
        return (x0 < x3) && (x1 > x2);
    }
}
