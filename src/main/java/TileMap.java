/*
 * Loads a tile set and a binary map, draws the visible part of the map over a three-layer
 * starfield or scrolling background images, and answers tile and collision queries. Each map byte
 * holds a tile index in bits 0 to 4, a quarter-turn count in bits 5 and 6, and a horizontal flip
 * in bit 7. The constructor turns each distinct byte into one cached image. setScroll moves the
 * view, updateStars advances the stars and background on each call, and paint reads both.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
	
	final private int starLayers = 3;
	final private int[] starColors = { 0xaaaaaa, 0xdddddd, 0xffffff };
	
	private final int tileWidth, tileHeight, tileCount;
	private int mapWidth, mapHeight;
	/**
	 * Indexed by the full map byte, so each rotation and flip of a tile gets its own entry.
	 */
	Image tileImages[];
	
	byte tileMap[] = null;

	
	private int scrollX = 0;
	private int scrollY = 0;
	
	/**
	 * offsetX and offsetY shift the map under the view. wrapWidth and wrapHeight are the visible
	 * area's size, used both as paint limits and as the star wrap range.
	 */
	private int offsetX, offsetY;
	private int wrapWidth, wrapHeight;
    private int[] passableTiles, hazardTiles;
    private byte[][] shapeXs;
    private byte[][] shapeYs;

    
    private int starSpeed = 1;
    private int starCount = 0;
    private int[][] starX;
    private int[][] starY;
    
    private Image backgroundImage;
    private Image foregroundImage;
    private int backgroundOffset = 0;
    private int foregroundOffset = 0;
    /**
     * Set when the horizontal scroll changes, so updateStars moves the background one pixel only
     * after such a change.
     */
    private boolean scrollPending = false;
    private boolean foregroundOnTop = true;
    
    
	public TileMap(String resource, String map, boolean hFlip, String hazardPrefix, int tileSize, int offsetX, int offsetY,  
            int borderRight, int borderBottom, int[] passables, int[] hazards, byte[][] shapeXs, byte[][] shapeYs) {
		AnimationSet as = new AnimationSet();
		// The tile lists must be set before the cache loop below, because that loop calls
		// isHazardTile.
		setTileLists(passables, hazards);
		as.loadFrames(resource, tileSize, hFlip);
		tileCount = as.getFrameCount();
		tileWidth = as.getFrame(0, 0).getWidth();
		tileHeight = as.getFrame(0, 0).getHeight();
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(map));
		try {
			// Map format: two big-endian shorts for width and height, then width*height tile bytes
			// in row order; read errors are swallowed.
			mapWidth = dis.readShort();
			mapHeight = dis.readShort();
			tileMap = new byte[mapWidth * mapHeight];
			dis.readFully(tileMap, 0, mapWidth * mapHeight);
		} catch (Exception e) {}
		try { dis.close(); } catch (Exception e) {}

		tileImages = new Image[256];

		for (int i=0; i<mapWidth*mapHeight; i++) {
			int tile = tileMap[i] & 0xff;
			if (tileImages[tile] == null) {
				int idx = tile & 0x1f;
				// Moves the rotation bits into bits 8 and 9, with the flip added below as 0x2000,
				// before the value is passed to getFrame.
				int flags = (tile & 0x60) << 3;
				if (hazardPrefix != null && isHazardTile(idx)) {
					// Hazard tiles load a separate image for each orientation numbered 0 to 7,
					// with the flip adding 4. Example: byte 0xA3 is index 3, quarter turn 1 and
					// flipped, so hazardPrefix followed by 3_5.png is loaded.
					int rotation = (tile & 0x60) >> 5;
					if ((tile & 0x80) == 0x80) rotation += 4;
					tileImages[tile] = Resources.loadImage("/" + hazardPrefix + idx + "_" + rotation + ".png");
				} else {
					if ((tile & 0x80) == 0x80) flags |= 0x2000;
					tileImages[tile] = as.getFrame(idx, flags);
				}
			}
		}

	    this.offsetX = offsetX;
	    this.offsetY = offsetY;
	    wrapWidth = borderRight - offsetX;
	    wrapHeight = borderBottom - offsetY;
	    as = null;
		this.shapeXs = shapeXs;
		this.shapeYs = shapeYs;
		
	}

	/**
	 * The count applies to each layer. Zero leaves stars off; any positive count makes paint draw
	 * stars instead of the background images.
	 */
	public void initStars(int count, int speed) {
		starCount = count;
		starSpeed = speed;
		
		starX = new int[starLayers][count];
		starY = new int[starLayers][count];
		
		for (int i=0; i<starLayers; i++) {
			for (int j=0; j<starCount; j++) {
				starX[i][j] = Resources.randomInt(0, wrapWidth);
				starY[i][j] = Resources.randomInt(0, wrapHeight);
			}			
		}

	}
	
	public void loadBackground(String resource, String resource2, boolean atTop) {
		foregroundOnTop = atTop;
		backgroundImage = Resources.loadImage(resource);
		if (resource2 != null) foregroundImage = Resources.loadImage(resource2);
	}
	
	public void updateStars() {
		if (backgroundImage != null && scrollPending) {
			backgroundOffset++;
			// The modulo keeps the offset within one image width, so the two copies drawn in paint
			// always meet.
			backgroundOffset %= backgroundImage.getWidth();
			if (foregroundImage != null) {
				foregroundOffset++;
				foregroundOffset %= foregroundImage.getWidth();
			}
			scrollPending = false;
		}
		if (starCount > 0) {
			for (int i=0; i<starLayers; i++) {
				for (int j=0; j<starCount; j++) {
					// Layer i moves starSpeed*(i+1) pixels per call, so brighter layers move
					// faster; a star that leaves the left edge re-enters on the right at a new
					// random height.
					starX[i][j] -= starSpeed * (i+1);
					if (starX[i][j] < 0) {
						starX[i][j] += wrapWidth;
						starY[i][j] = Resources.randomInt(0, wrapHeight);
					}
				}			
			}
		}
	}
	
	public void paint(Graphics g) {


		// Splits the view's top edge into a row index and a pixel offset. Example with 16-pixel
		// tiles: 37 gives row 2 drawn from y -5. For -5, division truncates toward zero, giving
		// row 0 at y 5, so the next step moves back to row -1 at y -11.
		int ty1 = (scrollY + offsetY) / tileHeight;
		int ypos = -((scrollY + offsetY) % tileHeight);
		if (ypos > 0) {
			ypos-=tileHeight;
			ty1--;
		}
		int before = ty1 * mapWidth;
		
		int tx1 = (scrollX + offsetX) / tileWidth;
		int xpos = -((scrollX + offsetX) % tileWidth);
		if (xpos > 0) {
			xpos-=tileWidth;
			tx1--;
		}
						
		if (starCount > 0) {
			int xpos2 = xpos;
			int ypos2 = ypos;
			int before2 = before;
			int ty2 = ty1;
			// Black rectangles go under hazard tiles before the stars are drawn; the tile pass at
			// the end then draws over both.
			g.setColor(0x000000);
			while (ypos2 < offsetY + wrapHeight) {
				int tx2 = tx1;
				xpos2 = xpos;
				while (xpos2 < offsetX + wrapWidth) {
					if ((tx2 >= 0 && ty2 >= 0) && tx2 < mapWidth && ty2 < mapHeight) {
						int tile = tileMap[before2+tx2] & 0xff;
						if (isHazardTile(tile) && starCount > 0) {
							g.fillRect(xpos2, ypos2, tileWidth, tileHeight);
						}
					}
					tx2++;
					xpos2+=tileWidth;
				}	
				before2 += mapWidth;
				ypos2+=tileHeight;
				ty2++;
			}	
			for(int i=0; i< starLayers; i++) {
				g.setColor(starColors[i]);
				for (int j=0; j<starCount; j++) {
					g.fillRect(starX[i][j],starY[i][j],1,1);
				}			
			}
		} else if (backgroundImage != null) {
			int imgYOffset = 0;
			if (foregroundImage != null) {
				int fyo = foregroundOnTop?0:backgroundImage.getHeight();
				// Tiles the foreground across the canvas. Example: canvas 176, image 64 and offset
				// 10 give copies at -10, 54 and 118.
				for (int i=0;i<=(GameLoop.getCanvas().getWidth() + foregroundOffset) / foregroundImage.getWidth();i++) {
					g.drawImage(foregroundImage, i*foregroundImage.getWidth()-foregroundOffset, fyo, Graphics.LEFT | Graphics.TOP);
				}
				// When foregroundOnTop is set, the background sits below the foreground; otherwise
				// the background is at the top with the foreground under it.
				imgYOffset = (foregroundOnTop?foregroundImage.getHeight():0);
			}

			// Two copies cover the width only while the canvas is no wider than the background
			// image.
			g.drawImage(backgroundImage, -backgroundOffset,imgYOffset, Graphics.LEFT | Graphics.TOP);
			g.drawImage(backgroundImage, -backgroundOffset+backgroundImage.getWidth(),imgYOffset, Graphics.LEFT | Graphics.TOP);
		}
		while (ypos < offsetY + wrapHeight) {
			int tx2 = tx1;
			int xpos2 = xpos;
			while (xpos2 < offsetX + wrapWidth) {
				if ((tx2 >= 0 && ty1 >= 0) && tx2 < mapWidth && ty1 < mapHeight) {
					int tile = tileMap[before+tx2] & 0xff;
					// Byte 0 is an empty tile and is never drawn.
					if (tile != 0) {
						g.drawImage(tileImages[tile], xpos2, ypos, Graphics.LEFT | Graphics.TOP);
					}
				}
				tx2++;
				xpos2+=tileWidth;
			}	
			before += mapWidth;
			ypos+=tileHeight;
			ty1++;
		} 
	}
	
	
	/**
	 * Only a change in x flags the background to move; vertical scrolling leaves it still.
	 */
	public void setScroll(int x, int y) {
		if (scrollX != x) scrollPending = true;
		scrollX = x;
		scrollY = y;
	}
	
	/**
	 * Returns the tile byte as 0 to 255, and -1 off the map.
	 */
	public int getTileAt(int x, int y) {
		if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight) return -1;
		return tileMap[y*mapWidth + x] & 0xff;		
	}
	
	/**
	 * Returns -1 for negative or off-map pixels, 0 when the tile has a shape and the point lies
	 * outside it, and otherwise the tile index 0 to 31. The negative check matters because
	 * division truncates toward zero: x -5 would otherwise fall in column 0. Both axes divide by
	 * tileWidth.
	 */
	public int getCollisionTile(int x, int y) {
		if (x < 0 || y < 0) return -1;
		int tile = getTileAt(x/tileWidth, y/tileWidth);
		if (tile == -1) return -1;
		// Bits 5 to 7 give 0 to 7: quarter turns in the low two bits and the flip in bit 2.
		int rotation = (tile & 0xff) >> 5;
		tile = tile & 0x1f;
		if (shapeXs != null && shapeXs[tile] != null &&
		   !collidesWithShape(x%tileWidth, y%tileWidth, 
				   shapeXs[tile], shapeYs[tile], rotation)) {
			return 0;
		}		
		return tile;
	}
	public int getTileWidth() {
		return tileWidth;
	}
	public int getTileHeight() {
		return tileHeight;
	}

	public int getMapWidth() {
		return mapWidth;
	}
	public int getMapHeight() {
		return mapHeight;
	}
	public int getWrapWidth() {
		return wrapWidth;
	}
	public int getWrapHeight() {
		return wrapHeight;
	}
	public int getScrollX() {
		return scrollX;
	}
	public int getScrollY() {
		return scrollY;
	}

	public void setTileLists(int[] passables, int[] hazards) {
        passableTiles = passables;
        hazardTiles = hazards;		
	}
	
    private boolean containsTile(int[] tileList, int tile) {
    	// Masking to five bits lets every rotated or flipped variant match its base index; -1 and
    	// a null list match nothing.
    	if (tileList == null || tile == -1) return false;
    	tile = tile & 0x1f;
        for (int i = 0; i < tileList.length; i++) {
            if (tile == tileList[i]) {
				return true;
            }
        }
        return false;
    }
    
    public boolean isPassableTile(int tile) {
    	return containsTile(passableTiles, tile);
    }
    
    public boolean isHazardTile(int tile) {
    	return containsTile(hazardTiles, tile);
    }

	// undoes the tile's flip/rotation, then tests the point against every edge of the polygon
	private boolean collidesWithShape(final int inX, final int inY,
			final byte[] xs, final byte[] ys, int rot) {

		int nextVertex;
		int count = 0;
		
		int x = inX;
		int y = inY;

		// A half turn equals flipping both axes, so bit 2 flips y and toggles the x flip handled
		// next; a remaining quarter turn is then undone by the swap. All flips use tileWidth, so
		// shapes are given within a square tile.
		if ((rot & 2) != 0) {
			y = tileWidth - y - 1;
			rot ^= 4;
		}

		if ((rot & 4) != 0) {
			x = tileWidth - x - 1;
		}

		if ((rot & 1) != 0) {
			int tmp = x;
			x = tileWidth - y - 1;
			y = tmp;
		}
		
		for (int i = 0; i < xs.length; i++) {
			if (i < xs.length - 1) {
				nextVertex = i + 1;
			} else {
				nextVertex = 0;
			}
			// Counts edges whose cross product is at most 0; the point collides only when every
			// edge agrees, so shapes must be convex and wound so that the inside gives values at
			// most 0. Example: the square (0,0),(0,15),(15,15),(15,0) gives -75, -150, -150 and
			// -75 at (5,5), so that point collides.
			count += (((y - ys[i]) * (xs[nextVertex] - xs[i])) - ((x - xs[i]) * (ys[nextVertex] - ys[i])) <= 0 ? 1 : 0);			
			
		}
		if (count == xs.length) return true;
		return false;
	}

}
