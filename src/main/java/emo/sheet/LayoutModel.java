package emo.sheet;

/**
 * The class type of LayoutModel.
 */
public class LayoutModel {
    public int applyIndentLevel(int n1, int n2) {
        return 0;
    }

    public int getIndentLevel(int n) {
        return 0;
    }
}
