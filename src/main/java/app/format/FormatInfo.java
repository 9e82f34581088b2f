package app.format;

import java.awt.Color;

/**
 * The border settings of a sheet format: style, colour and width of each edge, of the inner
 * lines and of the two diagonals.
 */
public class FormatInfo {
    public int topStyle, bottomStyle, leftStyle, rightStyle;
    public Color topColor, bottomColor, leftColor, rightColor;
    public float topWidth, bottomWidth, leftWidth, rightWidth;
    public int innerHorizontalStyle, innerVerticalStyle;
    public Color innerHorizontalColor, innerVerticalColor;
    public float innerHorizontalWidth, innerVerticalWidth;
    public int diagonalDownStyle, diagonalUpStyle;
    public Color diagonalDownColor, diagonalUpColor;
    public float diagonalDownWidth, diagonalUpWidth;
}
