package emo.doors;

/**
 * The class type of AttrLibrary.
 */
public class AttrLibrary {
    public short[] getAttrs(int n, Object value) {
        return null;
    }

    public int removeAttr(int n1, int n2, int n3) {
        return 0;
    }

    public Object getData(int n1, int n2) {
        return null;
    }

    public static int mapIndex(AttrLibrary attrLibrary1, AttrLibrary attrLibrary2, int n1, Integer integer, int n2) {
        return 0;
    }

    public void setRetained(int n1, int n2, boolean flag) {
    }

    public int add(short[] shorts, int n) {
        return 0;
    }
}
