package emo.sheet;

/**
 * The class type of SpreadSheet.
 */
public class SpreadSheet {
    public Object getPaneInfo(int n) {
        return null;
    }
}
