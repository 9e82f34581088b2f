package emo.interfaces.graphics;

/**
 * The i auto shape manager class as the scripting and drawing layers see it; it keeps the values
 * it is given.
 */
public class IAutoShapeManager {
    public int selectSize;
    public int selectComment;
    public int selectChart;
    public Object objectInfo;
    public int selectEquation;
    public int selectTextArt;
    public int selectControl;
    public int selectPicture;
    public int selectBarCode;
    public int selectSeal;
    public int selectTextBox;
}
