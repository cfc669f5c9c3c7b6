/*
 * Lays out and draws a block of text in one or more columns inside a clipped rectangle, with
 * optional line-by-line scrolling and an action code that is raised from key input. Either
 * constructor fills a column-major table of lines: the single-string constructor word-wraps into
 * one column, the table constructor takes ready-made columns. update reads a key bitmask each
 * frame to move topLine or set pendingAction, paint draws from topLine down, and getSelection
 * reports the raised action.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PagedText extends Element {

    private Font font;
    /**
     * Indexed as lines[column][line]; every column must hold at least lineCount entries, since
     * paint reads each column at each visible line index.
     */
    private String[][] lines;
    private int columnCount;
    private int lineCount;
    private int topLine;

    private int x;
    private int y;
    private int width;
    private int height;
    private int[] columnX;
    private int[] columnAlign;
    private int color;
    private int actionCode;

    private boolean scrollable;
    /**
     * Stays -1 until an action key is seen; nothing in this class resets it afterwards.
     */
    private int pendingAction = -1;
    private final int maxLines = 64;

    public PagedText(String source, int x, int y, int width, int height, int anchor, int color, int actionCode, boolean scrollable) {
        // Lines past the 64-line table are dropped by splitLines.
        font = Font.getFont(64, 0, 8);
        lines = new String[1][maxLines];
        topLine = 0;

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        columnX = new int[1];
        columnX[0] = 0;
        columnCount = 1;
        columnAlign = new int[1];
        columnAlign[0] = anchor;
        this.color = color;
        this.actionCode = actionCode;
        this.scrollable = scrollable;

        // Only a centred anchor moves the column origin; any other anchor draws from the left edge
        // with x offset 0.
        if (columnAlign[0] == 1) {
            columnX[0] = width / 2;
        }

        splitLines(source);
    }

    public PagedText(String[][] lines, int x, int y, int width, int height, int[] columnX,
            int[] columnAlign, int color, int actionCode, int fontSize, boolean scrollable) {
        font = Font.getFont(64, 0, fontSize);
        this.lines = lines;
        // The line count comes from the first column only.
        lineCount = this.lines[0].length;
        topLine = 0;

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.columnX = columnX;
        columnCount = columnX.length;
        this.columnAlign = columnAlign;
        this.color = color;
        this.actionCode = actionCode;
        this.scrollable = scrollable;
    }

    public int getSelection() {
        return pendingAction;
    }

    public void update(int pressedKeys, int heldKeys) {
        if (actionCode != 0 || scrollable) {
            if (scrollable) {
                if ((pressedKeys & 2) != 0 && topLine > 0) {
                    topLine--;
                }

                // Stops once the remaining lines fit: with font height 10 and height 50, eight
                // lines allow topLine to reach 4, since at 4 only 40 pixels remain.
                if ((pressedKeys & 64) != 0 && (lineCount - topLine) * font.getHeight() >= height) {
                    topLine++;
                }
            }

            // Any one of the three key bits raises the action, whether or not the text scrolls.
            if (actionCode != 0 && ((pressedKeys & 256) != 0 || (pressedKeys & 4) != 0 || (pressedKeys & 32) != 0)) {
                pendingAction = actionCode;
            }
        }
    }

    public void paint(Graphics g) {
        int offset = 0;
        g.setColor(color);
        int arrowSize;
        int i;
        if (scrollable) {
            // Triangles above and below the text area mark that more lines can be scrolled to.
            arrowSize = Math.max(3, font.getHeight() / 4);
            if (topLine > 0) {
                for (i = 0; i < arrowSize; i++) {
                    g.drawLine(x + width / 2 - i, y - arrowSize - 1 + i,
                            x + width / 2 + i, y - arrowSize - 1 + i);
                }
            }

            if ((lineCount - topLine) * font.getHeight() >= height) {
                for (i = 0; i < arrowSize; i++) {
                    g.drawLine(x + width / 2 - i, y + height + arrowSize - i, x + width / 2 + i, y + height + arrowSize - i);
                }
            }
        }

        g.setFont(font);
        g.setClip(x, y, width, height);
        i = topLine;

        // Using <= lets one extra, partly clipped line be drawn at the bottom edge.
        for (; offset <= height && i < lineCount; ++i) {
            for (int column = 0; column < columnCount; ++column) {
                int aligned = x + columnX[column];
                // Right-aligned text ends at the column position; centred text is clamped so it
                // never starts left of x, while right-aligned text is not clamped.
                if (columnAlign[column] == 8) {
                    aligned -= font.stringWidth(lines[column][i]);
                } else if (columnAlign[column] == 1) {
                    aligned -= font.stringWidth(lines[column][i]) / 2;
                    if (aligned < x) {
                        aligned = x;
                    }
                }

                g.drawString(lines[column][i], aligned, y + offset, 20);
            }

            offset += font.getHeight();
        }

        // Resets the clip to the whole canvas rather than restoring any clip set before paint.
        g.setClip(0, 0, GameLoop.getCanvas().getWidth(), GameLoop.getCanvas().getHeight());
    }

    // Word-wraps the source text into the first column, breaking at spaces or newlines.
    private void splitLines(String source) {
        int index = 0;
        int lineIndex = 0;
        int start = 0;

        while (index < source.length() && lineIndex < maxLines) {
            int breakIndex = -1;
            int lineWidth = 0;

            char current;
            do {
                current = source.charAt(index);
                if (current == ' ') {
                    breakIndex = index;
                }

                lineWidth += font.charWidth(current);
                ++index;
            } while (index < source.length() && current != '\n' && (lineWidth <= width || current == ' '));

            int endIndex;
            if (lineWidth > width && current != ' ' && current != '\n') {
                // With no space, the overflowing glyph and the one before it move to the next
                // line.
                endIndex = breakIndex != -1 ? breakIndex : index - 2;
            } else {
                endIndex = index - 1;
            }

            // For a newline the substring stops before it, so the break character is dropped;
            // start still moves past it.
            lines[0][lineIndex] = source.substring(start, current == '\n' ? endIndex : endIndex + 1);
            start = index = endIndex + 1;
            ++lineIndex;
        }

        lineCount = lineIndex;
    }
}
