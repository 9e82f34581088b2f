/*
 * Holds default border settings as a line style, colour and width for each of the inner horizontal
 * and vertical lines, the four outer edges and the two diagonals; the diagonal colours are typed
 * Object, the others Color.
 */
package app.format;

import java.awt.Color;

/**
 * Class style defaults used by the sheet program.
 */
public class StyleDefaults {
    public int innerHLine;
    public Color innerHColor;
    public int innerHWidth;
    public int innerVLine;
    public Color innerVColor;
    public int innerVWidth;
    public int topLine;
    public Color topColor;
    public int topWidth;
    public int bottomLine;
    public Color bottomColor;
    public int bottomWidth;
    public int leftLine;
    public Color leftColor;
    public int leftWidth;
    public int rightLine;
    public Color rightColor;
    public int rightWidth;
    public int diagDownLine;
    public Object diagDownColor;
    public int diagDownWidth;
    public int diagUpLine;
    public Object diagUpColor;
    public int diagUpWidth;

}
