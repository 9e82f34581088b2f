package app.format;

/**
 * Class style defaults used by the sheet program.
 */
public class StyleDefaults {
    public Object innerHLine;
    public Object innerHColor;
    public int innerHWidth;
    public Object innerVLine;
    public Object innerVColor;
    public int innerVWidth;
    public Object topLine;
    public Object topColor;
    public int topWidth;
    public Object bottomLine;
    public Object bottomColor;
    public int bottomWidth;
    public Object leftLine;
    public Object leftColor;
    public int leftWidth;
    public Object rightLine;
    public Object rightColor;
    public int rightWidth;
    public Object diagDownLine;
    public Object diagDownColor;
    public int diagDownWidth;
    public Object diagUpLine;
    public Object diagUpColor;
    public int diagUpWidth;

}
