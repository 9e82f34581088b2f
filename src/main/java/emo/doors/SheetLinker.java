package emo.doors;

/**
 * The class type of SheetLinker.
 */
public class SheetLinker {
    public short[] getValue(int n1, int n2) {
        return null;
    }
}
