/*
 * Moves, animates and removes one level object whose behaviour on each update is chosen by its
 * integer kind. Each constructor turns tile or pixel coordinates into level pixel coordinates and
 * sets up an AnimatedSprite. update then moves the object in one of three ways or not at all: a
 * fixed eight-direction mask, line stepping toward a target, or horizontal drift with vertical
 * swinging. It also counts down lifetimes, tests hits and maps level coordinates to screen
 * coordinates by subtracting the GameLoop scroll offsets. hit lowers health and, at zero or below,
 * swaps in an explosion sprite and switches kind to -2, after which update plays that sequence
 * once and removes the object.
 */
import javax.microedition.lcdui.Graphics;

public class Actor extends Element {
    /**
     * Bits 4-7 choose x movement and bits 8-11 choose y movement, where 1 adds speed and 2
     * subtracts it. Indices 0 to 7 therefore go left, up-left, up, up-right, right, down-right,
     * down and down-left on screen, where y grows downward.
     */
    private final int[] moveMasks = {0x0020, 0x0220, 0x0200, 0x0210, 0x0010, 0x0110, 0x0100, 0x0120};
    /**
     * Frame code for each move index, used only by kind 21: left, down and right get codes 1, 2
     * and 3, and every other direction uses code 0.
     */
    private final int[] directionIndices = {1, 0, 0, 0, 3, 0, 2, 0};

    private int x;
    private int y;
    private int kind;
    /**
     * Two tile widths of margin: the object is updated only while it is less than this far beyond
     * the right screen edge, and removed once it is further than this past the left edge.
     */
    private int spanWidth;
    private int points = 0;
    private int health = 0;
    private AnimatedSprite sprite;
    private boolean swings = false;
    /**
     * Offset added to y on each swinging update; it counts down through zero and back up, so it
     * changes sign during a swing.
     */
    private int swingStep;
    /**
     * Number of updates in one swing half; counter is reset to this whenever it runs out.
     */
    private int repeatCount;
    /**
     * Remaining updates: a lifetime for kinds 3, 4, 9, 16, 19 and 21, or the position within a
     * swing half for kinds 7, 23 and 24.
     */
    private int counter = 0;
    /**
     * Each charging update adds 100, and a frame advances whenever the total reaches chargeLimit,
     * keeping the remainder; with chargeLimit 250 the frame advances on 2 of every 5 updates.
     */
    private int chargeCount = 0;
    private int chargeLimit;
    private int explodeCount = 0;
    private boolean swingUp;

    private int moveMask;
    private int speed;
    /**
     * Distance to the target given to the line constructor, plus the error term carried between
     * updates so the line stays straight across calls.
     */
    private int deltaX;
    private int deltaY;
    private int errorTerm;

    /**
     * Builds a horizontally drifting object, with x and y read as tile indices by init. init
     * receives swingStep * 2 as the swing half length, so with swingStep 2 the offsets added to y
     * are 2, 1, 0, -1 in one half and -2, -1, 0, 1 in the next: a net 2 pixels down and back up.
     * swingUp is then set false, so the first half starts by counting swingStep down. A zero
     * swingStep disables swinging.
     */
    public Actor(String spriteFile, int x, int y, int chargeLimit, int[] frames, int swingStep, int moveSpeed, int points, int health, int kind) {
        init(spriteFile, x, y, frames, swingStep * 2, false, kind);

        this.swingStep = swingStep;
        this.speed = moveSpeed;
        this.swings = false;
        if (this.swingStep != 0)
            this.swings = true;
        this.chargeLimit = chargeLimit;
        this.chargeCount = 0;
        this.health = health;
        this.points = points;
        this.swingUp = false;
    }

    /**
     * Builds a motionless object standing on tile row y, with x and y read as tile indices. The
     * sprite's bottom pixel row is anchored to the last pixel row of the tile above; for example,
     * y 4 with 16-pixel tiles gives level y 63.
     */
    public Actor(String spriteFile, int x, int y, int[] frames, int rows, int kind) {
        init(spriteFile, x, y, frames, rows, true, kind);
    }

    /**
     * Builds an object moving in one of eight directions for rows updates. Here x and y are level
     * pixel coordinates that overwrite init's tile-based values, and the sprite keeps init's
     * screen position until the next update. Without a frame list, the direction picks the frame
     * index in the default sequence; with one, update steps through it.
     */
    public Actor(String spriteFile, int x, int y, int[] frames, int rows, int moveIndex, int speed, int health, int kind) {
        init(spriteFile, x, y, frames, rows, false, kind);

        this.swings = false;
        if (frames != null)
            this.swings = true;

        this.x = x;
        this.y = y;
        this.moveMask = moveMasks[moveIndex];
        this.speed = speed;
        this.health = health;

        sprite.setAnchor(sprite.getFrameWidth() / 2, sprite.getFrameHeight() / 2);
        if (!this.swings)
            sprite.setSequenceIndex(moveIndex);
        if (kind == 21)
            sprite.setFrameCode(directionIndices[moveIndex]);
    }

    /**
     * Builds an object travelling from (x, y) toward the pixel point (dx, dy). Only the difference
     * is stored, so movement continues past the target until counter runs out or the object enters
     * an impassable tile.
     */
    public Actor(String spriteFile, int x, int y, int[] frames, int rows, int dx, int dy, int speed, int health, int kind) {
        init(spriteFile, x, y, frames, rows, false, kind);

        this.swings = false;
        if (frames != null)
            this.swings = true;

        this.x = x;
        this.y = y;
        this.deltaX = dx - x;
        this.deltaY = dy - y;
        this.errorTerm = 0;
        this.speed = speed;
        this.health = health;

        sprite.setAnchor(sprite.getFrameWidth() / 2, sprite.getFrameHeight() / 2);
    }

    /**
     * Builds a motionless object centred on tile (tileX, tileY) without calling init, so counter,
     * speed, health and points stay 0; for example, tileX 3 with 16-pixel tiles gives x 56.
     */
    public Actor(String spriteFile, int chargeLimit, int[] frames, int tileX, int tileY, int kind) {
        this.sprite = new AnimatedSprite(spriteFile);
        this.sprite.setFrames(frames);

        this.spanWidth = GameLoop.getLevel().getTileWidth() * 2;

        this.x = (tileX * 2 + 1) * GameLoop.getLevel().getTileWidth() / 2;
        this.y = (tileY * 2 + 1) * GameLoop.getLevel().getTileHeight() / 2;

        this.chargeLimit = chargeLimit;
        this.kind = kind;

        this.sprite.setAnchor(this.sprite.getFrameWidth() / 2, this.sprite.getFrameHeight() / 2);
        this.sprite.setPosition(this.x - GameLoop.getLevelScrollX(), this.y - GameLoop.getLevelScrollY());
    }

    /**
     * Shared setup. It converts tile indices to level pixels at the tile centre, or, with down
     * set, to the bottom pixel row of the tile above, and anchors the sprite to match. rows starts
     * both counter and repeatCount. speed is reset to 0, so callers must assign it afterwards.
     */
    private void init(String spriteFile, int tileX, int tileY, int[] frames, int rows, boolean down, int kind) {
        this.sprite = new AnimatedSprite(spriteFile);
        this.sprite.setAnchor(this.sprite.getFrameWidth() / 2, down ? this.sprite.getFrameHeight() - 1 : this.sprite.getFrameHeight() / 2);
        this.sprite.setFrames(frames);

        this.spanWidth = GameLoop.getLevel().getTileWidth() * 2;

        this.x = (tileX * 2 + 1) * GameLoop.getLevel().getTileWidth() / 2;
        this.y = down ? tileY * GameLoop.getLevel().getTileHeight() - 1
                : (tileY * 2 + 1) * GameLoop.getLevel().getTileHeight() / 2;

        this.counter = this.repeatCount = rows;
        this.kind = kind;
        this.speed = 0;
        this.swingUp = true;
        this.sprite.setPosition(this.x - GameLoop.getLevelScrollX(), this.y - GameLoop.getLevelScrollY());
    }

    public int getKind() {
        return kind;
    }

    public void update(int pressedKeys, int heldKeys) {
        // Frozen objects beyond the right margin skip all movement and animation, but the
        // repositioning at the end still runs for them.
        if (sprite == null || sprite.getScreenX() < GameLoop.getCanvas().getWidth() + spanWidth) {
            // only some kinds advance their animation through the charge counter
            boolean charge = false;
            switch (kind) {
                case 3:
                case 4:
                case 16:
                case 21:
                    if (counter > 0) {
                        moveByMask();
                        if (swings)
                            sprite.nextFrame();
                        counter--;
                        if (kind == 3) {
                            // damage the first matching object that is hit
                            Element[] objects = GameLoop.getObjects();
                            int numObjects = GameLoop.getObjectCount();
                            int xMax = GameLoop.getLevelScrollX() + 225;
                            for (int i = 0; i < numObjects; i++) {
                                if (objects[i].getLevelX() < xMax) {
                                    int k = objects[i].getKind();
                                    // A hit counts only for the listed target kinds, only when
                                    // both hit boxes overlap, and only for objects whose level x
                                    // is below the scroll x plus 225.
                                    if (!((k == 1)
                                            || (k == 7)
                                            || (k == 5)
                                            || (k == 13)
                                            || (k == 23)
                                            || (k == 24)
                                            || (k == 6)
                                            || (k == 15)
                                            || (k == 22)
                                            || (k == 25)
                                            || (k == 26)) || !sprite.collidesWith(objects[i].getSprite()))
                                        continue;

                                    // The damage dealt is this object's own health.
                                    objects[i].hit(health);
                                    // With a frame list, hitting kind 15, 22, 25 or 26 costs this
                                    // object 100 health, which starts an explosion if health drops
                                    // to zero or below; otherwise it survives. After any hit the
                                    // update ends, so at most one object is damaged per update.
                                    if (swings) {
                                        if ((k == 15)
                                                || (k == 22)
                                                || (k == 25)
                                                || (k == 26)) {
                                            hit(100);
                                            return;
                                        }
                                    }
                                    GameLoop.removeObject(this);
                                    return;
                                }
                            }
                        }
                        // Removed as soon as the tile under it is not passable.
                        if (!GameLoop.getLevel().isPassableTile(GameLoop.getLevel().getCollisionTile(x, y))) {
                            GameLoop.removeObject(this);
                            return;
                        }
                    } else {
                        GameLoop.removeObject(this);
                        return;
                    }
                    break;

                // Line-stepping object: it moves speed steps toward its target per update, always
                // animates, and lives for counter updates unless it enters an impassable tile.
                case 19:
                    if (counter > 0) {
                        moveAlongLine();
                        sprite.nextFrame();
                        counter--;
                        if (!GameLoop.getLevel().isPassableTile(GameLoop.getLevel().getCollisionTile(x, y))) {
                            GameLoop.removeObject(this);
                            return;
                        }
                    } else {
                        GameLoop.removeObject(this);
                        return;
                    }
                    break;

                case 7:
                case 23:
                case 24:
                    // Drifts horizontally by speed, so a negative speed moves left, while
                    // optionally swinging vertically.
                    x += speed;
                    if (swings) {
                        int yOld = y;
                        if (swingUp) {
                            y = yOld + (swingStep++);
                        } else {
                            y = yOld + (swingStep--);
                        }
                        counter--;
                        // At the end of each half the counter restarts and the direction flips, so
                        // swingStep retraces its values in reverse.
                        if (counter == 0) {
                            counter = repeatCount;
                            swingUp = !swingUp;
                        }
                    }
                    // Only kind 7 reacts to terrain. It takes hit(100), which turns it into an
                    // explosion when its health is 100 or less.
                    if ((kind == 7) && !GameLoop.getLevel().isPassableTile(GameLoop.getLevel().getCollisionTile(x, y))) {
                        hit(100);
                        return;
                    }
                    charge = true;
                    break;

                // Plays its animation in place for counter updates, then disappears.
                case 9:
                    if (counter > 0) {
                        sprite.nextFrame();
                        counter--;
                        break;
                    } else {
                        GameLoop.removeObject(this);
                        return;
                    }

                // Set up by hit: explodeCount starts at the explosion sequence length, so the
                // sequence plays once before removal.
                case -2: // Explosion
                    sprite.nextFrame();
                    explodeCount--;
                    if (explodeCount <= 0) {
                        GameLoop.removeObject(this);
                        return;
                    }
                    break;

                // Kind 12 stays in place and only animates through the charge counter.
                case 12:
                    charge = true;
                    break;
            }
            if (charge) {
                chargeCount += 100;
                if (chargeCount >= chargeLimit) {
                    sprite.nextFrame();
                    chargeCount -= chargeLimit;
                }
            }
        }
        // This runs for every kind, including frozen ones. Scrolling more than two tiles past the
        // left edge removes the object; otherwise its screen position is refreshed from its level
        // coordinates minus the scroll.
        if (sprite.getScreenX() + spanWidth < 0) {
            GameLoop.removeObject(this);
        } else {
            sprite.setPosition(x - GameLoop.getLevelScrollX(), y - GameLoop.getLevelScrollY());
        }
    }

    /**
     * Applies moveMask once: each axis moves by speed in the direction its nibble selects, so
     * 0x0210 adds speed to x and subtracts it from y. A nibble other than 1 or 2 leaves that axis
     * unchanged.
     */
    private void moveByMask() {
        if ((this.moveMask & 0xF0) == 16)
            this.x += speed;
        if ((this.moveMask & 0xF00) == 256)
            this.y += speed;
        if ((this.moveMask & 0xF0) == 32)
            this.x -= speed;
        if ((this.moveMask & 0xF00) == 512)
            this.y -= speed;
    }

    /**
     * Bresenham-style stepping along deltaX and deltaY, where every axis step counts toward speed
     * and errorTerm persists between calls. With delta (4, 2) and speed 3, one call moves x+1 and
     * y+1, then x+1 again, leaving errorTerm 0; a diagonal step can push the count one past speed.
     * A zero delta still counts steps, so the loop ends without moving.
     */
    private void moveAlongLine() {
        int numSteps = 0;
        int dx = this.deltaX;
        int dy = this.deltaY;
        int incrementX, incrementY;

        if (dx < 0) {
            incrementX = -1;
            dx = -dx;
        } else if (dx > 0) {
            incrementX = 1;
        } else {
            incrementX = 0;
        }
        if (dy < 0) {
            incrementY = -1;
            dy = -dy;
        } else if (dy > 0) {
            incrementY = 1;
        } else {
            incrementY = 0;
        }

        while (numSteps < speed) {
            int threshold;
            int increment;

            // The longer axis steps on every iteration; the shorter one steps only when the error
            // reaches the longer axis's length.
            if (dy <= dx) {
                threshold = dx;
                increment = dy;
            } else {
                threshold = dy;
                increment = dx;
            }

            int incrementHigh = 2 * increment;
            int incrementLow = 2 * threshold;

            if (dy <= dx) {
                this.x += incrementX;
                numSteps++;
                this.errorTerm += incrementHigh;
                if (this.errorTerm >= threshold) {
                    this.y += incrementY;
                    numSteps++;
                    this.errorTerm -= incrementLow;
                }
            } else {
                this.y += incrementY;
                numSteps++;
                this.errorTerm += incrementHigh;
                if (this.errorTerm >= threshold) {
                    this.x += incrementX;
                    numSteps++;
                    this.errorTerm -= incrementLow;
                }
            }
        }
    }

    public void paint(Graphics g) {
        sprite.draw(g);
    }

    public AnimatedSprite getSprite() {
        return sprite;
    }

    /**
     * Lowers health by hitPoints. At zero or below, the object becomes an explosion (kind -2) in
     * place with a new sprite, and update's explosion case removes it after one pass of the
     * sequence. A hit of exactly 999 destroys the object without awarding points. Objects built
     * with zero health explode on any hit, even one of 0.
     */
    public void hit(int hitPoints) {
        health -= hitPoints;
        if (health <= 0) {
            if (hitPoints != 999)
                GameLoop.score +=
                        points;
            if (kind == 23)
                sprite =
                        new AnimatedSprite("/adlerexplo.spr");
            else
                sprite =
                        new AnimatedSprite("/explosion.spr");
            kind = -2;
            GameLoop.getSoundPlayer().play(GameEffects.SOUND_EXPLOSION);
            // The new sprite is a fresh object, so it needs its own centre anchor and screen
            // position at once.
            sprite.setAnchor(sprite.getFrameWidth() / 2, sprite.getFrameHeight() / 2);
            sprite.setPosition(x - GameLoop.getLevelScrollX(), y - GameLoop.getLevelScrollY());
            explodeCount = sprite.getSequenceLength();
        }
    }

    public int getLevelX() {
        return x;
    }
}
