package emo.interfaces.graphics;

/**
 * The class type of IAutoShapeManager.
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
