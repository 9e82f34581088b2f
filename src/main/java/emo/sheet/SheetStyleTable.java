package emo.sheet;

/**
 * The class type of SheetStyleTable.
 */
public class SheetStyleTable {
    public void storeName(String text1, String text2) {
    }

    public boolean flush(boolean flag) {
        return false;
    }

    public boolean containsName(String text) {
        return false;
    }

    public int getStyle(int n) {
        return 0;
    }

    public Object stripStyle(int n, short s) {
        return null;
    }

    public int mergeStyle(int n1, int n2, short s) {
        return 0;
    }

    public int deriveStyle(int n1, int n2) {
        return 0;
    }
}
