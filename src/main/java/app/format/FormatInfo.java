package app.format;

/**
 * The border settings of a cell format: style, colour and width of each edge.
 */
public class FormatInfo {

    public int topStyle, topColor, topWidth;
    public int bottomStyle, bottomColor, bottomWidth;
    public int leftStyle, leftColor, leftWidth;
    public int rightStyle, rightColor, rightWidth;
    public int innerHorizontalStyle, innerHorizontalColor, innerHorizontalWidth;
    public int innerVerticalStyle, innerVerticalColor, innerVerticalWidth;
    public int diagonalDownStyle, diagonalDownColor, diagonalDownWidth;
    public int diagonalUpStyle, diagonalUpColor, diagonalUpWidth;
}
