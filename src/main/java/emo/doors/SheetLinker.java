package emo.doors;

/**
 * The class type of SheetLinker.
 */
public class SheetLinker {
    public int getValue(int n1, int n2) {
        return 0;
    }

    public static int link(SheetLinker sheetLinker1, SheetLinker sheetLinker2, int n1, int n2, int n3) {
        return 0;
    }
}
