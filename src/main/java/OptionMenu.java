/*
 * Vertical menu element. update moves a cursor image over itemCount rows and, on fire, a soft key,
 * left or right, records a value that getSelection reports; every update is also passed to the
 * nested elements. paint draws the cursor, the element row for the selected entry, and optional
 * arrow markers. Key bits follow the canvas masks: 2 up, 0x40 down, 0x100 fire, 4 left, 0x20
 * right, and 0x20000000 and 0x40000000 for the soft keys.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class OptionMenu extends Element {
	
	private Image icon;
	private int itemCount;
	private int firstIndex;
	private int lastIndex;
	private int selectedIndex;
    private int actionIndex;
    private int altIndex;
	/**
	 * Zero means nothing has been chosen yet; no code here resets it after a value is recorded.
	 */
	private int chosenItem = 0;

	private int x,y;
	private Element[][] items;

	private int rowSpacing;
	private int markerX;
	private int markerRight;
	private int markerY;
	
	public OptionMenu(String resource,int x, int y, int rowSpacing, int itemCount, int lastIndex, int firstIndex, int actionIndex, int altIndex, int focusIndex, int markerX, int markerRight, int markerY, Element[][] opts) {
		icon = Resources.loadImage(resource);
		this.x = x;
		this.y = y;
		this.rowSpacing = rowSpacing;
		this.itemCount = itemCount;
		this.firstIndex = firstIndex;
		this.selectedIndex = focusIndex;
		items = opts;
        this.lastIndex = lastIndex;
        this.actionIndex = actionIndex;
        this.altIndex = altIndex;
        this.markerX = markerX;
        this.markerRight = markerRight;
        this.markerY = markerY;
        ((CanvasInfo)GameLoop.getCanvas()).consumePressedKeys();
	}

	public int getSelection() {
		if (chosenItem != 0) return chosenItem;
		return 0;
	}

	public void update(int pressedKeys, int heldKeys) {

		// Only one branch applies per update, tested in order: up, down, select, action, alt.
		if ((pressedKeys & 2) != 0 && selectedIndex > 0) {
			selectedIndex--;
		} else if ((pressedKeys & 0x40) != 0 && selectedIndex < itemCount - 1) {
			selectedIndex++;
		} else if (selectedIndex < lastIndex && 
				((pressedKeys & 0x100) != 0 ||
				 ((pressedKeys & 0x20000000) != 0 || 
				 (pressedKeys & 4) != 0 ) && actionIndex == -1 ||
				((pressedKeys & 0x40000000) != 0 || 
				 (pressedKeys & 0x20) != 0 ) && altIndex == -1)) {
			// Select needs the cursor below lastIndex plus fire, or soft key 1 or left when there
			// is no action value, or soft key 2 or right when there is no alt value. Example:
			// firstIndex 10 with the cursor on row 2 records 12.
			chosenItem = firstIndex+selectedIndex;
		} else if (((pressedKeys & 0x20000000) != 0 || 
				    (pressedKeys & 4) != 0) && actionIndex != -1) {
			chosenItem = actionIndex;
		} else if (((pressedKeys & 0x40000000) != 0 || 
			    (pressedKeys & 0x20) != 0) && altIndex != -1) {
			chosenItem = altIndex;
		}
		

		if (items != null) {
			for (int i=0; i<items.length; i++) {
				if (items[i] != null) {
					for (int j=0; j<items[i].length; j++) {
						if (items[i][j] != null) {
							items[i][j].update(pressedKeys, heldKeys);
						}
					}				
				}
			}
		}
	}

	public void paint(Graphics g) {		
		g.drawImage(icon, x, y+selectedIndex*rowSpacing, Graphics.LEFT | Graphics.TOP);
		// With more than one row, the row matching the cursor is painted, so items then needs at
		// least itemCount rows; a single row is painted wherever the cursor is.
		if (items != null && items.length > 1) {
			for (int i=0; i<items[selectedIndex].length; i++) {
				if (items[selectedIndex][i] != null) items[selectedIndex][i].paint(g);
			}
		} else if (items != null ) {
			for (int i=0; i<items[0].length; i++) {
				if (items[0][i] != null) items[0][i].paint(g);
			}			
		}
		
		// A negative markerY hides both markers. Otherwise, lines of height 1, 3 and 5 form a
		// left-pointing triangle with its tip at markerX, and the second loop mirrors it to point
		// right at markerRight-1.
		if (markerY>=0) {
			g.setColor(0xffffff);
			for (int j=0; j<3; j++) {
				g.drawLine(markerX+j,markerY-j,markerX+j,markerY+j);
			}
			for (int j=0; j<3; j++) {
				g.drawLine(markerRight-1-j,markerY-j,markerRight-1-j,markerY+j);
			}
		}

	}
	
	
}
